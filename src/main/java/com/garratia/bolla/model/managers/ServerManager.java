/*
 * Builds and sends the app's REST requests. Each public method describes one request through
 * inherited instance state: the endpoint path in moduleName, the HTTP verb in methodType, and form
 * pairs in params. It then calls getResponse, which takes no endpoint argument and so works from
 * those fields. Authenticated calls read the stored server token from the cache under "current
 * access token server" and pass it with true; sign-in, sign-up and forgot-password pass false and
 * an empty token. Replies come back as a raw JSONObject for the auth calls, or as Gson-parsed
 * response objects for the rest, with null meaning no reply or an unparseable body. Because the
 * request fields live on the instance, they must be set and sent on the same object with no other
 * request in between.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garratia.bolla.model.Responses.BaseResponse;
import com.garratia.bolla.model.Responses.CreateTournamentResponse;
import com.garratia.bolla.model.Responses.GetForgetPasswordResponse;
import com.garratia.bolla.model.Responses.GetNotificationsResponse;
import com.garratia.bolla.model.Responses.GetRanksResponse;
import com.garratia.bolla.model.Responses.GetSchedulesResponse;
import com.garratia.bolla.model.Responses.GetTeamsResponse;
import com.garratia.bolla.model.Responses.GetTournamentViewersResponse;
import com.garratia.bolla.model.Responses.GetTournamentsResponse;
import com.garratia.bolla.model.Responses.GetUserProfileResponse;
import com.garratia.bolla.model.Responses.IAPGetResponse;
import com.garratia.bolla.model.Responses.IAPResponse;
import com.garratia.bolla.model.Responses.ImageBollaResponse;
import com.garratia.bolla.model.Responses.RemoveTournamentShareResponse;
import com.garratia.bolla.model.Responses.SearchUsersResponse;
import com.garratia.bolla.model.datastructures.ImageData;
import com.garratia.bolla.model.datastructures.LinkUserPlayer;
import com.garratia.bolla.model.datastructures.Notification;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.User;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager extends ConnectionService {

	/**
	 * Static, so it is shared by every ServerManager. Whichever getInstance call or constructor
	 * ran last decides the context that all instances use for cache reads and writes.
	 */
	private static ActionBarActivity mContext;

	public interface SignupOrLoginFacebook{
		void getAccessToken();
	}

	/**
	 * Each call gets its own request state (module, method, params): the managers' tasks run at
	 * once on the thread pool, and one shared instance let their requests overwrite each other.
	 */
	public static ServerManager getInstance(Context cxt) {
		// The cast means a Context that is not an ActionBarActivity fails here with
		// ClassCastException. It also replaces the shared context for every existing instance.
		mContext = (ActionBarActivity)cxt;
		return new ServerManager();
	}

	/**
	 * Leaves mContext untouched; only getInstance, which sets the context itself, reaches this
	 * constructor.
	 */
	private  ServerManager(){
	}

	/**
	 * Writes the static field even though it goes through this, so constructing one manager
	 * changes the context seen by all others.
	 */
	public ServerManager(Context context) {
		this.mContext = (ActionBarActivity)context;
	}

	/**
	 * Sends the four sign-up fields without a token. The result is null both when no reply arrives
	 * and when the reply is not JSON.
	 */
	public JSONObject signup(String username, String password,String email,String fullName){

		String result = null;
		JSONObject jObj = null;

		moduleName = "users";
		methodType = POST;

		// params persists on the instance and add only appends, so clearing first keeps pairs from
		// an earlier request out of this one.
		params.clear();
		params.add(new BasicNameValuePair("user[username]", username));
		params.add(new BasicNameValuePair("user[password]", password));
		params.add(new BasicNameValuePair("user[email]", email));
		params.add(new BasicNameValuePair("user[full_name]", fullName));

		result = getResponse(false,"");

		if (result != null) {

			Log.i("Bolla","response != null");

			try {
				// A body that is not a JSON object, such as an HTML error page, throws here. The
				// exception is printed, jObj stays null, and the success log line below is still
				// written.
				jObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("Bolla", "success get data object response");
		} else {
			Log.i("Bolla", "failed get data object response "+result);
		}

		return jObj;
	}

	/**
	 * Posts with an empty form and only the cached token as input, returning the reply as a
	 * JSONObject or null under the same rules as signup.
	 */
	public JSONObject migration(){

		String result = null;
		JSONObject jObj = null;

		moduleName = "parse_users/migrate";
		methodType = POST;
		params.clear();
		// Reading the token through a fresh getInstance reassigns the shared context to the same
		// value; the log records only whether a token was found, never its text.
		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("com.test","current access token present = "+(tokenId != null));
		result = getResponse(true,tokenId);

		if (result != null) {

			Log.i("Bolla","response != null");

			try {
				jObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("Bolla", "success migration data object response");
		} else {
			Log.i("Bolla", "failed get data object response "+result);
		}

		return jObj;
	}

	/**
	 * The email argument travels under user[username], so the same endpoint accepts whatever
	 * identifier the caller passes as the login name.
	 */
	public JSONObject login(String email,String password) {

		String result = null;
		JSONObject jObj = null;

		moduleName = "users/sign_in";
		methodType = POST;
		params.clear();
		params.add(new BasicNameValuePair("user[username]", email));
		params.add(new BasicNameValuePair("user[password]", password));
		result = getResponse(false,"");

		if (result != null) {
			Log.i("Bolla","response != null");
			try {
				jObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("Bolla", "success get data object response");
		} else {
			Log.i("Bolla", "failed get data object response "+result);
		}

		return jObj;
	}

	/**
	 * Shares the users/sign_in endpoint with login and the other social methods. Only the
	 * identifying field differs, here user[twitter_id], and no password is sent.
	 */
	public JSONObject loginOrSignupByTwitter(String twitterId) {

		String result = null;
		JSONObject jObj = null;

		moduleName = "users/sign_in";
		methodType = POST;
		params.clear();
		params.add(new BasicNameValuePair("user[twitter_id]", twitterId));
		result = getResponse(false,"");

		if (result != null) {
			Log.i("Bolla","twitter login response != null");
			try {
				jObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("Bolla", "success get data object response");
		} else {
			Log.i("Bolla", "failed get data object response "+result);
		}

		return jObj;
	}

	/**
	 * Same sign-in request as the other social methods, identified only by user[google_plus_id].
	 */
	public JSONObject loginOrSignupByGooglePlus(String userId) {

		String result = null;
		JSONObject jObj = null;

		moduleName = "users/sign_in";
		methodType = POST;
		params.clear();
		params.add(new BasicNameValuePair("user[google_plus_id]", userId));
		result = getResponse(false,"");

		if (result != null) {
			Log.i("Bolla","googlePlus login response != null");
			try {
				jObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("Bolla", "success get data object response");
		} else {
			Log.i("Bolla", "failed get data object response "+result);
		}

		return jObj;
	}


	/**
	 * Unlike the other social sign-ins, this one sends two fields: the account id and the access
	 * token issued for it.
	 */
	public JSONObject loginOrSignupByFacebook(String facebookId, String accessToken) {

		String result = null;
		JSONObject jObj = null;

		moduleName = "users/sign_in";
		methodType = POST;
		params.clear();
		params.add(new BasicNameValuePair("user[fb_id]", facebookId));
		params.add(new BasicNameValuePair("user[fb_access_token]", accessToken));
		result = getResponse(false,"");

		if (result != null) {
			Log.i("Bolla","facebook login response != null");
			try {
				jObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("Bolla", "success get data object response");
		} else {
			Log.i("Bolla", "failed get data object response "+result);
		}

		return jObj;
	}
	
	/**
	 * Makes up to two requests. When image is non-null, the image is uploaded first and its id is
	 * sent with the profile change. Only the arguments that are non-null become form fields, so
	 * passing null for any of them omits that change from the PUT.
	 */
	public BaseResponse updateUser(Context context, String fullName, Uri image, String currentPassword, String password, String passwordConfirmation, String privacy) throws Exception{

		String results = null;
		Gson gson = new Gson();
		CreateTournamentResponse baseResponse = null;
		String imageId = null;
		
		if(image != null){ //there is an image, send it
			// This must run before params.clear and the moduleName assignment below. uploadImage
			// reuses the same instance fields, so doing it afterwards would overwrite the update
			// request.
			ImageBollaResponse imageUploadResponse = uploadImage(image,context);
			if(imageUploadResponse != null) {
				// Only an upload reply with status "ok" yields an id. Otherwise, or if the upload
				// returned null, the update goes out without image_id. The numeric id becomes a
				// string through concatenation with "".
				if(imageUploadResponse.getStatus().equals("ok")) {
					imageId = imageUploadResponse.imageData.id + "";
				}
			}
		}

		moduleName = ServerConstants.UPDATE_USER;
		methodType = PUT;
		params.clear();
		
		if(fullName != null){
			params.add(new BasicNameValuePair("user[full_name]", fullName));
		}

		if(imageId != null) {
			params.add(new BasicNameValuePair("image_id", imageId));
		}
		
		// Password fields are sent only when both the new password and its confirmation are
		// non-null; currentPassword travels alongside them as given.
		if(password != null && passwordConfirmation != null){ //password changed
			params.add(new BasicNameValuePair("current_password", currentPassword));
			params.add(new BasicNameValuePair("user[password]", password));
			params.add(new BasicNameValuePair("user[password_confirmation]", passwordConfirmation));
		}
		
		if(privacy != null){ //privacy changed
			params.add(new BasicNameValuePair("user[privacy]", privacy));
		}

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true,tokenId);

		if (results != null) {
			try {
				// The reply is read as CreateTournamentResponse and returned through the
				// BaseResponse type. Any Gson failure is swallowed, leaving null.
				baseResponse = gson.fromJson(results, new TypeToken<CreateTournamentResponse>() {}.getType());
			} catch (Exception e) {
			}

		}

		return baseResponse;
	}

	public GetTournamentViewersResponse getTournamentViewers(String tournamentId){
		String results = null;
		Gson gson = new Gson();
		GetTournamentViewersResponse baseResponse = null;

		// replaceFirst treats its first argument as a regex and its second as a replacement
		// string. A '$' or '\' inside tournamentId is therefore interpreted rather than copied.
		moduleName = ServerConstants.GET_TOURNAMENT_VIEWERS.replaceFirst(ServerConstants.TOURNAMENT_ID, tournamentId);
		methodType = GET;
		params.clear();

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true,tokenId);

		if (results != null) {
			try {
				baseResponse = gson.fromJson(results, new TypeToken<GetTournamentViewersResponse>() {}.getType());
			} catch (Exception e) {
			}

		}

		return baseResponse;
	}

	public RemoveTournamentShareResponse removeTournamentShare(String tournamentId, String viewerUserId){
		String results = null;
		Gson gson = new Gson();
		RemoveTournamentShareResponse baseResponse = null;

		moduleName = ServerConstants.REMOVE_TOURNAMENT_SHARE;
		methodType = POST;
		params.clear();

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		// The viewer and tournament ids go in the form body under tournaments_user[...]; the
		// endpoint path itself carries no id.
		params.add(new BasicNameValuePair("tournaments_user[user_id]", viewerUserId));
		params.add(new BasicNameValuePair("tournaments_user[tournament_id]", tournamentId));

		results = getResponse(true,tokenId);

		if (results != null) {
			try {
				baseResponse = gson.fromJson(results, new TypeToken<RemoveTournamentShareResponse>() {}.getType());
			} catch (Exception e) {
			}

		}

		return baseResponse;
	}
	
	/**
	 * Sends the tournament as one JSON string under "tournament" plus one "players[]" pair per
	 * player, each holding that player's JSON. For two players, params becomes [tournament,
	 * players[], players[]]. A JSONException from put propagates to the caller.
	 */
	public BaseResponse addNewTournament(Tournament newTournamnet) throws JSONException{
		String results = null;
		Gson gson = new Gson();
		BaseResponse baseResponse = null;

		moduleName = "tournaments";
		methodType = POST;
		params.clear();

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("name", newTournamnet.getName());
		jsonObj.put("tournament_type", newTournamnet.getTournamentType());
		
		if(newTournamnet.getImage() != null){
			// getImage must hold an ImageData when non-null, otherwise this cast throws
			// ClassCastException; only its id is sent, never the image itself.
			jsonObj.put("image_id", ((ImageData) newTournamnet.getImage()).id);
		}

		params.add(new BasicNameValuePair("tournament", jsonObj.toString()));

		for(Player player : newTournamnet.getPlayers()) {
			JSONObject playerJson = new JSONObject();
			playerJson.put("name", player.getName());
			playerJson.put("team_name", player.getTeamName());

			if (player.getImage() != null) {
				playerJson.put("image_id", ((ImageData) player.getImage()).id);
			}
			// link_user_id is added only when a user has been chosen for this player; players
			// without one are sent with just name, team_name and any image id.
			User requestReceiver = player.getPlayerRequestedUser();
			if(requestReceiver != null) {
				playerJson.put("link_user_id", requestReceiver.getId());
			}
			params.add(new BasicNameValuePair("players[]", playerJson.toString()));
		}

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("Bolla","current access token present = "+(tokenId != null));

		results = getResponse(true,tokenId);

		if (results != null) {
			Log.i("Bolla","response != null");
			try {
				// Parsed as CreateTournamentResponse, so callers may cast the returned
				// BaseResponse to that type. Gson errors leave null.
				baseResponse = gson.fromJson(results, new TypeToken<CreateTournamentResponse>() {}.getType());
			} catch (Exception e) {
			}
			Log.i("Bolla", "success get data object response = "+results);
		} else {
			Log.i("Bolla", "failed get data object response "+results);
		}

		return baseResponse;
	}

	/**
	 * Sends the file through uploadFile instead of getResponse, passing the uri, token and
	 * context. The reply is read into ImageBollaResponse, which updateUser reads for its status
	 * and image id.
	 */
	public ImageBollaResponse uploadImage(Uri uri,Context context) throws Exception{
		String results = null;

		moduleName = "images";
		methodType = POST;
		params.clear();

		// image[image_data] must be passed for uploading an image; its value can be anything
		params.add(new BasicNameValuePair("image[image_data]", "any"));

		ImageBollaResponse imageBollaResponse = null;
		
		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("Bolla","current access token present = "+(tokenId != null));
		
		
		results = uploadFile(uri,tokenId,context);
		
		if (results != null) {
			Log.i("Bolla","response != null");
			
			try {
				// getBaseResponse returns a BaseResponse, but Gson builds an ImageBollaResponse
				// because that type is passed in, so the cast holds whenever parsing succeeds.
				imageBollaResponse = (ImageBollaResponse) getBaseResponse(results, new TypeToken<ImageBollaResponse>() {}.getType());
			} catch (Exception e) {
			}
			
			Log.i("Bolla", "success get data object response = "+results);

			Log.i("com.test","response != null");
			try {
				imageBollaResponse = (ImageBollaResponse) getBaseResponse(results, new TypeToken<ImageBollaResponse>() {}.getType());
			} catch (Exception e) {
			}
			Log.i("com.test", "success get data object response = "+results);

		} else {
			Log.i("com.test", "failed get data object response "+results);
		}
		Log.d("com.test", "" + results);
		return imageBollaResponse;
	}
	
	/**
	 * A token-authenticated GET for the current user's tournaments. The reply is parsed into
	 * GetTournamentsResponse, and a null reply or parse failure returns null.
	 */
	public GetTournamentsResponse getAllTournaments(){

		String results = null;
		Gson gson = new Gson();
		GetTournamentsResponse baseResponse = null;

		moduleName = "users/get_my_tournaments";
		methodType = GET;

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("com.test","current access token present = "+(tokenId != null));
		results = getResponse(true, tokenId);

		if (results != null) {
			Log.i("com.test", results);

			try {
				baseResponse = gson.fromJson(results, new TypeToken<GetTournamentsResponse>() {}.getType());
			} catch (Exception e) {

			}
		} else {
			Log.i("Bolla", "failed get data object response reponse is null ");
		}

		return baseResponse;
	}

	/**
	 * Fetches the current user's profile. On a reply with status "ok" it also caches the raw reply
	 * text.
	 */
	public GetUserProfileResponse getUserProfile(){

		String results = null;
		Gson gson = new Gson();
		GetUserProfileResponse baseResponse = null;

		moduleName = ServerConstants.GET_USER_PROFILE;
		methodType = GET;

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		results = getResponse(true, tokenId);

		if (results != null) {

			try {
				baseResponse = gson.fromJson(results, new TypeToken<GetUserProfileResponse>() {}.getType());
			} catch (Exception e) {

			}
		}

		if(baseResponse != null) {
			if (baseResponse.getStatus() != null) {
				if (baseResponse.getStatus().equals("ok")) {
					// Stores the unparsed JSON string, not the object, under this preference key.
					// Failed or non-ok replies leave any earlier cached copy as it was.
					saveCaching(mContext, "USER_PROFILE_DATA_SHARED_PREFERENCES_KEY", results);
				}
			}
		}

		return baseResponse;
	}

	public GetSchedulesResponse getAllSchedulesTournament(int tournamentId){

		String results = null;
		GetSchedulesResponse baseResponse = null;

		// The int id is concatenated into the path; for example, id 7 gives
		// "tournaments/7/schedules".
		moduleName = "tournaments/"+tournamentId+"/schedules";
		methodType = GET;

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		results = getResponse(true, tokenId);
		if (results != null) {

			baseResponse = (GetSchedulesResponse) getBaseResponse(results, new TypeToken<GetSchedulesResponse>() {}.getType());

		}

		return baseResponse;
	}

	/**
	 * Chooses between two endpoints with the same parameters for paging. With isSearch, strQuery
	 * is split on commas and up to two player names are sent. Otherwise the plain paged list is
	 * requested. Each page holds 10 entries, and paging_id carries pageNumber unchanged.
	 */
	public GetSchedulesResponse getPageSchedulesTournament(int tournamentId,int pageNumber, String strQuery,boolean isSearch){

		String results = null;
		GetSchedulesResponse baseResponse = null;
		// Cleared once before the branch, so any search pairs and the paging pairs below end up
		// together in one list.
		params.clear();

		Log.i("Bolla","server manager paging_id = " + pageNumber);

		if(isSearch) {
			moduleName = "schedules/" + tournamentId + "/search";
			// strQuery must be non-null in search mode. Parts after the second are dropped:
			// "a,b,c" sends players[]=a and players[]=b. An empty query still sends one empty
			// players[] because split returns [""].
			String[] strPlayers = strQuery.split(",");

			params.add(new BasicNameValuePair("players[]", strPlayers[0]));

			if(strPlayers.length>=2){
				params.add(new BasicNameValuePair("players[]", strPlayers[1]));
			}

		}else{
			moduleName = "tournaments/" + tournamentId + "/paged_schedules";
		}

		methodType = GET;

		// Sent on every call. For example, pageNumber 3 gives page_size=10 and paging_id=3, while
		// pageNumber 0 gives page_size=10 alone.
		params.add(new BasicNameValuePair("page_size", "10"));
		if(pageNumber != 0) { //first load - do not send "paging_id"
			params.add(new BasicNameValuePair("paging_id", ""+ pageNumber));
		}
		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("Bolla","current access token present = "+(tokenId != null));

		results = getResponse(true, tokenId);
		Log.d("com.test", results+" getSchedulesTournament 2<<<<<<<<<<>>>>>>>");
		if (results != null) {

			baseResponse = (GetSchedulesResponse) getBaseResponse(results, new TypeToken<GetSchedulesResponse>() {}.getType());

		} else {
			Log.i("Bolla", "failed get data object response "+results);

		}

		return baseResponse;
	}

	/**
	 * update one schedule (home goal and away goal) *** PATCH  ***
	 * */
	public BaseResponse saveSchedulesTournament(Schedule schedule){

		String results = null;
		BaseResponse baseResponse = null;
		// The schedule's own id forms the path, so the two goal fields below apply to that one
		// match.
		moduleName = "schedules/"+schedule.id;
		methodType = PUT; // PATCH 

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("com.test","current access token present = "+(tokenId != null));

		params.clear();
		// Goal counts are sent as decimal text produced by concatenation with "".
		params.add(new BasicNameValuePair("schedule[home_goals]", schedule.getHomeGoals()+""));
		params.add(new BasicNameValuePair("schedule[away_goals]", schedule.getAwayGoals()+""));

		results = getResponse(true, tokenId);
		Log.d("com.test", results+" update SchedulesTournament 2<<<<<<<<<<>>>>>>>");
		if (results != null) {

			baseResponse = getBaseResponse(results, new TypeToken<BaseResponse>() {}.getType());

		} else {
			Log.i("Bolla", "failed get data object response "+results);

		}

		return baseResponse;
	}
	
	/**
	 * update several schedules (goals and players) *** POST  ***
	 * @param isElimination when true every schedule is sent, otherwise only the updated ones */
	public BaseResponse saveAllSchedulesTournament(List<Schedule>schedules,int tournamentId, boolean isElimination){

		String results = null;
		BaseResponse baseResponse = null;
		// The tournament id is part of the path, while each selected match travels as its own
		// "match[]" JSON entry in the body.
		moduleName = "schedules/update_matches/"+tournamentId;
		Log.d("elim", moduleName+" module name");
		methodType = POST;

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("com.test","current access token present = "+(tokenId != null));

		params.clear();
		try {
			for (Schedule schedule : schedules) {
				// Without isElimination only schedules flagged isUpdated are sent. For example, 5
				// schedules with 2 flagged give 2 match[] entries, or all 5 when isElimination is
				// true. If none qualify, the request goes out with no match entries.
				if(!isElimination &&!schedule.isUpdated){
					continue;
				}
				Log.d("elim", schedule.toString());
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("id", schedule.id);
				jsonObj.put("home_goals", schedule.getHomeGoals());
				jsonObj.put("away_goals", schedule.getAwayGoals());

				// Player ids are included only when a player is assigned, so a match with an empty
				// side still sends its goals.
				if(schedule.getHomePlayer() != null) {
					jsonObj.put("home_player_id", schedule.getHomePlayer().id);
				}

				if(schedule.getAwayPlayer() != null) {
					jsonObj.put("away_player_id", schedule.getAwayPlayer().id);
				}

				params.add(new BasicNameValuePair("match[]", jsonObj.toString()));
			}
		} catch (Exception e) {
			Log.e("elim","<<<<<<<<<< =====  Exeption--------- ><<<<<<<<"+e.getMessage());
			return null;
		}
		results = getResponse(true, tokenId);
		Log.d("com.test", results+" update SchedulesTournament 2<<<<<<<<<<>>>>>>>");
		if (results != null) {

			baseResponse = getBaseResponse(results, new TypeToken<BaseResponse>() {}.getType());

		} else {
			Log.i("Bolla", "failed get data object response "+results);

		}

		return baseResponse;
	}


	public GetRanksResponse getRanksTournament(int tournamentId){

		String results = null;
		GetRanksResponse baseResponse = null;

		// The path is built from the int id, as in the schedules call. The reply is parsed into
		// GetRanksResponse through getBaseResponse.
		moduleName = "tournaments/"+tournamentId+"/ranks";
		methodType = GET;

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("Bolla","current access token present = "+(tokenId != null));

		results = getResponse(true, tokenId);
		Log.d("com.test", results+" getSchedulesTournament 2<<<<<<<<<<>>>>>>>");
		if (results != null) {

			baseResponse = (GetRanksResponse) getBaseResponse(results, new TypeToken<GetRanksResponse>() {}.getType());

		} else {
			Log.i("Bolla", "failed get data object response "+results);

		}

		return baseResponse;
	}

	public BaseResponse deleteTournament(Tournament tournament){
		String results = null;
		BaseResponse baseResponse = null;

		// The tournament's id alone identifies what is deleted; the request carries only the
		// cached token.
		moduleName = "tournaments/"+tournament.id;
		methodType = DELETE;

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("Bolla","current access token present = "+(tokenId != null));
		results = getResponse(true, tokenId);

		if (results != null) {
			baseResponse = getBaseResponse(results, new TypeToken<BaseResponse>() {}.getType());
		} else {
			Log.i("Bolla", "failed get data object response "+results);
		}

		return baseResponse;
	}
	
	/**
	 * Sends one PUT describing every player change. Ids of deleted players go as
	 * "deleted_players[]". New players go as full JSON without an id under "added_players[]".
	 * Every other player in getPlayers goes, with its id, as "edited_players[]". JSONException
	 * from put propagates to the caller.
	 */
	public BaseResponse updateTournament(Tournament tournament) throws JSONException{
		String results = null;
		BaseResponse baseResponse = null;
		moduleName = "tournaments/" + tournament.id;
		methodType = PUT;

		params.clear();

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("Bolla","current access token present = "+(tokenId != null));

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("name", tournament.getName());
		jsonObj.put("tournament_type", tournament.getTournamentType());
		
		if(tournament.getImage() != null){
			jsonObj.put("image_id", ((ImageData) tournament.getImage()).id);
		}
		
		params.add(new BasicNameValuePair("tournament", jsonObj.toString()));

		// Both change lists may be null, and each is checked before iteration. getPlayers, by
		// contrast, is iterated without a check and must be non-null.
		if(tournament.deletedPlayers != null){
			for (Player player : tournament.deletedPlayers) {
				params.add(new BasicNameValuePair("deleted_players[]", player.id+""));
			}
		}

		if(tournament.addedPlayers != null){
			for (Player player : tournament.addedPlayers) {
				JSONObject addedPlayerJson = new JSONObject();
				addedPlayerJson.put("name", player.getName());
				addedPlayerJson.put("team_name", player.getTeamName());

				if(player.getImage() != null){
					addedPlayerJson.put("image_id", ((ImageData) player.getImage()).id);
				}
				User requestReceiver = player.getPlayerRequestedUser();
				if(requestReceiver!=null){
					addedPlayerJson.put("link_user_id", requestReceiver.getId());
				}

				params.add(new BasicNameValuePair("added_players[]", addedPlayerJson.toString()));
			}
		}
			// Players in addedPlayers are matched through contains, so Player equality decides the
			// skip. For example, players {A id 4, B new}, addedPlayers {B} and deletedPlayers {C
			// id 9} give deleted_players[]=9, one added_players[] entry for B, and one
			// edited_players[] entry for A.
			for (Player player : tournament.getPlayers()) {
				if (tournament.addedPlayers != null && tournament.addedPlayers.contains(player)) {
					continue;
				}
				JSONObject editedPlayerJson = new JSONObject();
				editedPlayerJson.put("id", player.id);
				editedPlayerJson.put("name", player.getName());
				editedPlayerJson.put("team_name", player.getTeamName());

				if(player.getImage() != null){
					editedPlayerJson.put("image_id", ((ImageData) player.getImage()).id);
				}
				User requestReceiver = player.getPlayerRequestedUser();
				if(requestReceiver!=null) {
					// link_user_id is sent for an edited player only while its existing link id is
					// 0. A player with a requested user must therefore also return a non-null
					// getLinkUserPlayer.
					if (player.getLinkUserPlayer().getId() == 0) {
						editedPlayerJson.put("link_user_id", requestReceiver.getId());
					}
				}

				params.add(new BasicNameValuePair("edited_players[]", editedPlayerJson.toString()));
			}
		results = getResponse(true, tokenId);
		if (results != null) {
			baseResponse = getBaseResponse(results, new TypeToken<BaseResponse>() {}.getType());
		} else {
			Log.i("Bolla", "failed get data object response "+results);
		}
			Log.i("test", "response = "+results);
		return baseResponse;
	}
	
	public GetTeamsResponse getTeams(){

		String results = null;
		Gson gson = new Gson();
		GetTeamsResponse baseResponse = null;

		moduleName = "standard_teams";
		methodType = GET;

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("com.test","current access token present = "+(tokenId != null));
		results = getResponse(true, tokenId);
		// The raw reply is handed to the cache before the null check, so cacheSystemTeamsData also
		// receives null when no reply arrived.
		cacheSystemTeamsData(mContext, results);
		if (results != null) {
			Log.i("com.test", results);
			try {
				baseResponse = gson.fromJson(results, new TypeToken<GetTeamsResponse>() {}.getType());
			} catch (Exception e) {

			}
		} else {
			Log.i("Bolla", "failed get data object response reponse is null ");

		}

		return baseResponse;
	}


	public BaseResponse shareTournament(String tournamentId){

		String results = null;
		Gson gson = new Gson();
		BaseResponse baseResponse = null;

		// ":ID" is a literal placeholder; tournamentId "12" gives "sharing_tournaments/12/share".
		// As with other replaceFirst paths, '$' or '\' in the id is interpreted, not copied.
		moduleName = "sharing_tournaments/:ID/share".replaceFirst(":ID", tournamentId);
		methodType = POST;

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");
		Log.i("com.test","current access token present = "+(tokenId != null));
		results = getResponse(true, tokenId);

		if (results != null) {
			Log.i("com.test", results);
			try {
				baseResponse = gson.fromJson(results, new TypeToken<BaseResponse>() {}.getType());
			} catch (Exception e) {

			}
		} else {
			Log.i("Bolla", "failed get data object response reponse is null ");

		}

		return baseResponse;
	}


	/**
	 * Shared Gson parse used by several methods. The caller passes the concrete Type and casts the
	 * result back to it, which holds because Gson instantiates that type. Any parse exception is
	 * swallowed and returns null.
	 */
	public BaseResponse getBaseResponse(String result, Type type ){

		BaseResponse baseResponse = null;
		Gson gson = new Gson();
		try {
			baseResponse = gson.fromJson(result, type);
		} catch (Exception e) {

		}
		return baseResponse;
	}

	public GetForgetPasswordResponse forgetPassword(String email){

		String results = null;
		Gson gson = new Gson();
		GetForgetPasswordResponse baseResponse = null;

		// Sent without a token, since the caller has no session here; the email alone identifies
		// the account.
		moduleName = "users/send_forget_password_request";
		methodType = POST;
		params.clear();
		params.add(new BasicNameValuePair("user[email]", email));
		results = getResponse(false, "");

		if(results != null) {
			Log.i("com.test", results);

			try {
				baseResponse = gson.fromJson(results, new TypeToken<GetForgetPasswordResponse>() {
				}.getType());
			} catch (Exception e) {

			}
		} else {
			Log.i("Bolla", "failed get data object response reponse is null ");
		}

		return baseResponse;
	}

	public GetForgetPasswordResponse changePassword(String username, String email, String currentPassword, String newPassword){

		String results = null;
		Gson gson = new Gson();
		GetForgetPasswordResponse baseResponse = null;

		moduleName = "users/change_password";
		methodType = POST;
		params.clear();
		params.add(new BasicNameValuePair("user[username]", username));
		params.add(new BasicNameValuePair("user[email]", email));
		params.add(new BasicNameValuePair("user[password]", currentPassword));
		params.add(new BasicNameValuePair("user[new_password]", newPassword));
		// newPassword is sent as both the new password and its confirmation, so the two always
		// match in this request.
		params.add(new BasicNameValuePair("user[new_password_confirmation]", newPassword));

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true, tokenId);

		if(results != null) {
			Log.i("com.test", results);

			try {
				baseResponse = gson.fromJson(results, new TypeToken<GetForgetPasswordResponse>() {
				}.getType());
			} catch (Exception e) {

			}
		} else {
			Log.i("Bolla", "failed get data object response reponse is null ");
		}

		return baseResponse;
	}

	public IAPResponse updateIAPBuyApp(boolean isBuyApp){

		String results = null;
		Gson gson = new Gson();
		IAPResponse baseResponse = null;
		moduleName = "users/set_app_purchase";
		methodType = 0;
		params.clear();
		// The flag is sent as the text "true" or "false" produced by concatenation with "".
		params.add(new BasicNameValuePair("user[enable_app_purchase]", isBuyApp+""));

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true, tokenId);

		if(results != null) {
			Log.i("com.test", results);
			try {
				baseResponse = gson.fromJson(results, new TypeToken<IAPResponse>() {
				}.getType());
			} catch (Exception e) {

			}
		} else {
			Log.i("Bolla", "failed get data object response reponse is null ");
		}

		return baseResponse;
	}

	public IAPGetResponse getIAPBuyApp(){

		String results = null;
		Gson gson = new Gson();
		IAPGetResponse baseResponse = null;
		moduleName = "users/get_app_purchase";
		methodType = 2;
		params.clear();

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true, tokenId);

		if(results != null) {
			Log.i("com.test", results);
			try {
				baseResponse = gson.fromJson(results, new TypeToken<IAPGetResponse>() {
				}.getType());
			} catch (Exception e) {

			}
		} else {
			Log.i("Bolla", "failed get data object response reponse is null ");
		}

		return baseResponse;
	}

	/**
	 * Fetches the user's notifications and, on success, prepares each one before returning it.
	 */
	public GetNotificationsResponse getNotifications(){

		String results = null;
		Gson gson = new Gson();
		GetNotificationsResponse getNotificationsResponse = null;

		moduleName = ServerConstants.GET_NOTIFICATIONS;
		methodType = GET;
		Log.d("test", "load notifications method type = "+ methodType);
		params.clear();
		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true, tokenId);

		if (results != null) {
			try {
				getNotificationsResponse = gson.fromJson(results, new TypeToken<GetNotificationsResponse>() {
				}.getType());
			} catch (Exception e) {

			}
		}

		// parseTrackable runs on each notification only for a non-null reply with status "ok" and
		// a non-null list. Otherwise the notifications are returned as Gson built them.
		if(getNotificationsResponse != null && getNotificationsResponse.getStatus()!=null && getNotificationsResponse.getStatus().equals("ok")) {
			if(getNotificationsResponse.getNotifications() != null) {
				for (Notification notif : getNotificationsResponse.getNotifications()) {
					notif.parseTrackable();
				}
			}
		}

		return getNotificationsResponse;
	}

	public BaseResponse acceptOrRejectLinkUserPlayer(LinkUserPlayer linkUserPlayer, boolean isAccept){

		String results = null;
		Gson gson = new Gson();
		BaseResponse baseResponse = null;

		// The link's numeric id replaces the ServerConstants.ID placeholder in the path.
		moduleName = ServerConstants.UPDATE_LINK_USER_PLAYER.replaceFirst(ServerConstants.ID, ""+linkUserPlayer.getId());
		methodType = PUT; // PATCH

		params.clear();
		// status 1 = accepted, 2 = rejected
		params.add(new BasicNameValuePair("link_user_player[status]", isAccept? "1" : "2"));
		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true, tokenId);

		if (results != null) {
			try {
				baseResponse = gson.fromJson(results, new TypeToken<BaseResponse>() {
				}.getType());
			} catch (Exception e) {

			}
		}

		// "ok".equals also covers a null status. The local linkUserPlayer object changes only
		// after the server confirms, so a failed call leaves it as it was.
		if(baseResponse != null && "ok".equals(baseResponse.getStatus())){
			linkUserPlayer.setStatus(isAccept? ServerConstants.LINK_USER_PLAYER_STATUS_ACCEPTED : ServerConstants.LINK_USER_PLAYER_STATUS_REJECTED);
		}

		return baseResponse;
	}

	public SearchUsersResponse searchUsers(String fullName){

		String results = null;
		Gson gson = new Gson();
		SearchUsersResponse searchUsersResponse = null;

		moduleName = ServerConstants.SEARCH_USERS;
		methodType = GET;

		params.clear();
		// The search text is sent unchanged as full_name; the reply is parsed into
		// SearchUsersResponse, or null on failure.
		params.add(new BasicNameValuePair("full_name", fullName));

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true, tokenId);

		if (results != null) {
			try {
				searchUsersResponse = gson.fromJson(results, new TypeToken<SearchUsersResponse>() {
				}.getType());
			} catch (Exception e) {

			}
		}

		return searchUsersResponse;
	}

	public BaseResponse registerOrUnregisterDeviceToken(String token, boolean isRegister){

		String results = null;
		Gson gson = new Gson();
		BaseResponse baseResponse = null;

		// The flag picks only the endpoint; registering and unregistering send the same
		// device_token[device_token] field with the cached server token.
		moduleName = isRegister? ServerConstants.REGISTER_DEVICE_TOKEN : ServerConstants.UNREGISTER_DEVICE_TOKEN;
		methodType = POST;

		params.clear();
		params.add(new BasicNameValuePair("device_token[device_token]", token));

		String tokenId =  getInstance(mContext).retreiveCaching(mContext, "current access token server");

		results = getResponse(true, tokenId);

		if (results != null) {
			try {
				baseResponse = gson.fromJson(results, new TypeToken<BaseResponse>() {
				}.getType());
			} catch (Exception e) {

			}
		}

		return baseResponse;
	}




}
