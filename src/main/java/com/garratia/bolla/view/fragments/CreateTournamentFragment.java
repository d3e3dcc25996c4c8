/*
 * Runs the screen where a user builds a new tournament or edits an existing one from a list of
 * players, then sends it through TournamentManager. getInstance packs the player count, the
 * tournament and the new-or-edit mode into arguments. onCreate reads them and, when the tournament
 * has no players yet, fills in numbered placeholder players. onCreateView wires the cup image,
 * name field, type spinner and player list. The adapter and the team and user search screens
 * report back through the callback methods, which edit the shared tournament object and set
 * isUpdate. Images, contacts and Facebook friends arrive through onActivityResult, and the save
 * menu item validates the input before creating or updating.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.ImageData;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.activities.FacebookFriendPickerActivity;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.CreatePlayersAdapter;
import com.garratia.bolla.view.adapters.CustomSpinnerCreateTournamentAdapter;
import com.garratia.bolla.view.libs.CustomSpinner;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment used to create a new tournament or edit an existing one
 */
public class CreateTournamentFragment extends AbstractFragment implements CreatePlayersAdapter.CallbacksendItemDataListener, TeamSelectFragment.CallbackSelectTeam, SearchUsersFragment.SearchUsersResultCallback {

    /**
     * Used as log tag
     */
    private static final String TAG = CreateTournamentFragment.class.getSimpleName();

    /**
     * Context of the activity this fragment is attached to
     */
    private Context mContext;

    /**
     * Request code for picking an image from the gallery
     */
    private static final int RESULT_LOAD_GALLAREY_IMG = 1;

    /**
     * Request code for picking friends in the facebook friend picker
     */
    private static final int REQUEST_CODE_GET_FAEEBOOK_FRIENDS = 123;

    /**
     * Intent request Activity result result if it's take photo from default camera
     */
    private static final int TAKE_CAMERA_PHOTO_CODE = 1337;

    /**
     * Request code for picking a contact from the android phonebook
     */
    private static final int RESULT_LOAD_CONTACT_INFO = 1000;

    /**
     * Tournament object to make a reference/ use it to create new tournament
     */
    private Tournament tournament;

    /**
     * Number of players
     */
    private int numberOfPlayer;

    /**
     * Used to retrieve number of players inside bundle
     */
    private static String NO_OF_PLAYERS = "NO_OF_PLAYERS";

    /**
     * Used to retrieve tournament object inside bundle
     */
    private static String TOURNAMENT_KEY = "TOURNAMENT_KEY";

    /**
     * Reference object to hold list of players in trounament
     */
    private ListView listPlayer;
    /**
     * Reference object to custom adapter that adapting between list of player and lisy view
     */
    private CreatePlayersAdapter createPlayersAdapter;

    /**
     * Tournament name input
     */
    private EditText mTournamentName;

    /**
     * When create tournament or edit tournament
     */
    public static int EDIT_TOURNAMENT = 1;
    /**
     * Mode value for a brand-new tournament; the code only ever compares the mode with
     * EDIT_TOURNAMENT, so any value other than 1 is handled as a new tournament.
     */
    public static int NEW_TOURNAMENT = 2;

    /**
     * Key to identify the state of tournament screen, it's for edit or create new tournament
     */
    public static String TOURNAMENT_NEW_EDIT = "NEW_TOURNAMENT";

    /**
     * Indicates if it's edit or a new tournament
     */
    private int tournamnetNewEdit;

    /**
     * Used to change text title of custom action bar
     */
    private TextView mTitle;

    /**
     * Toolbar content inflated apart from the fragment layout; onResume attaches it to
     * MainActivity's toolbar and onPause detaches it, so it is present only while this screen is
     * in front.
     */
    private View mToolbar;

    /**
     * Spinner for show tournament types
     */
    private CustomSpinner spinnerTournamentRole;
    /**
     * Adapter over itemTypes; the chosen position plus one is the tournament type number, so
     * positions 0 to 3 map to types 1 to 4.
     */
    private CustomSpinnerCreateTournamentAdapter spinnerArrayAdapter;
    /**
     * Full string array from resources; only its first four entries are shown, so it must hold at
     * least four.
     */
    private String[] roles;

    /**
     * Team name given to newly added players
     */
    private String selectTeam = "";

    /**
     * Tournament type index of the tournament being edited
     */
    private int editTournamentType = 0;

    /**
     * Handle editing mode, if play named or player type changes
     */
    private boolean isUpdate = false;

    /**
     * Set when the fragment resumes, so the spinner restores the previous selection
     */
    private boolean isComeFromResume = false;

    /**
     * Items of the tournament type spinner
     */
    private ArrayList<String> itemTypes;

    /**
     * Root view of the fragment
     */
    private View frag;

    /**
     * Used to control dialog inside fragment, to choose player or image from library or camera
     */
    private Dialog customDialog, customDialogNewPlayer;

    /**
     * Views of the add-player dialog; they are reassigned each time customDialogInfoNewPlayer
     * builds the dialog, and checkupdateUILanguage relabels them only once that dialog exists.
     */
    private TextView dialogTitle, addNewPlayer, addFromContactNewPlayer, addFromExistsPlayer;

    /**
     * Used to controll dialog inside fragment, to choose image either from library app or camera app
     */
    private TextView dialogChooseImageTitle, photoLibrary, btnCamera, cancel, done;

    /**
     * Tournament cup image
     */
    private ImageView cupImg;

    private int mPosition = 0;

    /**
     * holds selected tournament type
     */
    private int positionselectedTypeTour = 0;

    /**
     * Index into tournament.getPlayers() of the player whose image or linked user is being
     * changed; -1 means no player was chosen, and image results are then dropped.
     */
    private int mPositionPlayer = -1;
    /**
     * Set true by a tap on the cup and false by a player image request, so the shared image dialog
     * and onActivityResult know whether a picked picture belongs to the tournament or to a player.
     */
    private boolean isCupImage = false;

    /**
     * Facebook callback manager
     **/
    private CallbackManager callbackManager;

    /**
     * Progress dialog reference object created inside fragment to show progress bar while it's runny
     */
    private ProgressDialog mProgressDialog;

    /**
     * Facebook callback manager used for the login flow
     */
    private CallbackManager facebookCallbackManager;

    /**
     * Indicate to add new user as player
     */
    private int searchForUsersAsNewPlayer = 0;

    /**
     * Indicate to add user as player linked with it
     */
    private int searchForUsersAsLinkedPlayer = 1;

    /**
     * Player index saved by sentDataItemTeamName before the team picker opens; sendTeamData writes
     * the chosen team into this player.
     */
    private int currentPositionSelectTeam;

    /**
     * reference to controll banner ads display
     */
    private AdView mAdViewHeader;

    /**
     * Factory that stores the three values under fixed keys; onCreate reads them back and
     * dereferences the tournament directly, so a null tournament fails there.
     */
    public static CreateTournamentFragment getInstance(int noOfPlayers,
                                                       Tournament tournament, int newTournamnetEdit) {
        Bundle bundle = new Bundle();
        bundle.putInt(NO_OF_PLAYERS, noOfPlayers);
        bundle.putInt(TOURNAMENT_NEW_EDIT, newTournamnetEdit);
        bundle.putParcelable(TOURNAMENT_KEY, tournament);
        CreateTournamentFragment createTouranamentF = new CreateTournamentFragment();
        createTouranamentF.setArguments(bundle);
        return createTouranamentF;
    }


    private void setFonts() {

        Typeface.createFromAsset(((ActionBarActivity) mContext).getAssets(),
                "fonts/Roboto-Medium.ttf");
        Typeface.createFromAsset(((ActionBarActivity) mContext).getAssets(),
                "fonts/Roboto-Regular.ttf");
        Typeface.createFromAsset(((ActionBarActivity) mContext).getAssets(),
                "fonts/Roboto-Bold.ttf");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with every fragment instance, and every result that gets past the image and
        // contact branches is forwarded to it at the end of onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        Bundle bundle = getArguments();
        numberOfPlayer = bundle.getInt(NO_OF_PLAYERS);
        tournamnetNewEdit = bundle.getInt(TOURNAMENT_NEW_EDIT);
        tournament = bundle.getParcelable(TOURNAMENT_KEY);

        // A tournament that arrives with a player list, as in edit mode, keeps it and the count is
        // ignored. Otherwise, with a count of 3, three players are made: the localized player word
        // plus 1, 2 and 3, each with the matching localized team word plus number and no image
        // data.
        if (tournament.getPlayers() == null) {
            tournament.setPlayers(new ArrayList<Player>());
            for (int i = 0; i < numberOfPlayer; i++) {
                tournament.getPlayers().add(
                        new Player(getResources()
                                .getString(R.string.player)
                                + " " + (i + 1),
                                getResources().getString(
                                        R.string.Team)
                                        + " " + (i + 1), null

                        ));
            }
        }

        Log.d("com.test", tournament.getPlayers().size() + " <<<1<size of players >>>>>>");
    }

    private void checkupdateUILanguage() {

        // Compares the language name cached in the shared static Constants.currentLanguageApp with
        // the current default locale's display name. Because that field is shared, whichever
        // screen notices a change first updates it, and this screen only relabels its views when
        // it sees the difference itself.
        if (!Constants.currentLanguageApp.equalsIgnoreCase(Locale.getDefault().getDisplayLanguage().toString())) {

            Constants.currentLanguageApp = Locale.getDefault().getDisplayLanguage().toString();

            mTournamentName.setHint(((ActionBarActivity) mContext).getResources().getString(R.string.tournament_name));

            // Rebuilds the spinner items from the resources of the new locale; the current
            // selection is not restored here, because onResume has already set isComeFromResume,
            // which makes the next selection callback return to positionselectedTypeTour.
            roles = ((ActionBarActivity) mContext).getResources().getStringArray(R.array.array_tournament_roles);
            itemTypes = new ArrayList<String>();

            for (int i = 0; i < 4; i++){
                itemTypes.add(roles[i]);
            }

            spinnerArrayAdapter = new CustomSpinnerCreateTournamentAdapter((ActionBarActivity) mContext, R.id.text_title_tournament,
                    itemTypes, false);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_tournament_list);
            spinnerTournamentRole.setAdapter(spinnerArrayAdapter);

            if (tournamnetNewEdit == EDIT_TOURNAMENT) {
                mTitle.setText(getResources().getString(R.string.edit_tournament));
            } else {
                mTitle.setText(getResources().getString(R.string.create_tournament));
            }

            // The player adapter relabels its own rows; the dialogs are handled below only when
            // they have already been built, because their text views are assigned only inside
            // their builder methods.
            createPlayersAdapter.changeUILanguage();

            if (customDialogNewPlayer != null) {
                dialogTitle.setText(getResources().getString(R.string.add_compeitors));
                addFromContactNewPlayer.setText(getResources().getString(R.string.from_contact));
                addNewPlayer.setText(getResources().getString(R.string.new_one));
            }

            if (customDialog != null) {
                dialogChooseImageTitle.setText(getResources().getString(R.string.choose_image));
                photoLibrary.setText(getResources().getString(R.string.photo_lib));
                btnCamera.setText(getResources().getString(R.string.camera));
                cancel.setText(getResources().getString(R.string.cancel).toUpperCase());
                done.setText(getResources().getString(R.string.done).toUpperCase());
            }

        }

    }


    private void displayBannerAds(){
        // Check if the user bought the app in full screen ads
        if (!Helper.isBuyApp((ActionBarActivity) mContext) && !Helper.disableAdsDisplay()) {
            if (mAdViewHeader != null) {
                // display the ads
                mAdViewHeader.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdViewHeader.loadAd(adRequest);
            }
        } else {
            Log.i(TAG, "user bought the app in full screen ads");
            // Remove the ads
            if (mAdViewHeader != null) {
                mAdViewHeader.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FabricAnalysisManager.addNewView(TAG);
        ((ActionBarActivity) mContext).getSupportActionBar().show();

        frag = inflater.inflate(R.layout.fragment_player_new_tournament_list,
                container, false);

        // The root view must be focusable and focused to receive key events. The listener lets the
        // back key through by returning false, after setting
        // TournamentsFragment.refreshTournaments so the list reloads. It returns true, consuming
        // the event, for every other key that reaches the root view.
        frag.getRootView().setFocusableInTouchMode(true);
        frag.getRootView().requestFocus();
        frag.getRootView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = true;
                Log.i(TAG, "keyCode: " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i(TAG, "inside frag back press");
                    TournamentsFragment.refreshTournaments = true;
                    consumed = false;
                }
                return consumed;
            }
        });

        mAdViewHeader = (AdView) frag.findViewById(R.id.adView_header);
        displayBannerAds();

        // The dialog is built only once per fragment instance, so returning from another screen
        // reuses it. It cannot be cancelled by the user; only onComplete of a TournamentManager
        // request dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog((ActionBarActivity) mContext, AlertDialog.THEME_HOLO_DARK);
            mProgressDialog.setMessage(getResources().getString(R.string.loading));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }

        mToolbar = inflater.inflate(R.layout.toolbar, container, false);

        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        View btnBack = mToolbar.findViewById(R.id.btn_back);

        // Both the back arrow and the title act as back buttons, and both flag the tournament list
        // for a refresh before popping this screen.
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TournamentsFragment.refreshTournaments = true;
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });

        View titleTV = mToolbar.findViewById(R.id.toolbar_title);
        titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TournamentsFragment.refreshTournaments = true;
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });
        setHasOptionsMenu(true);

        cupImg = (ImageView) frag.findViewById(R.id.img_cup);


        cupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCupImage = true;
                customDialogInfo();
            }
        });

        // The placeholder is set first. A picture picked during this session, held in
        // tempImageUri, takes precedence over the saved server image, which is loaded from
        // getImageUrl only when getImage is not null.
        cupImg.setImageResource(R.drawable.ic_tournament_placeholder);

        if (tournament.tempImageUri != null){
            Picasso.with(((ActionBarActivity) mContext)).
                    load(tournament.tempImageUri).
                    error(R.drawable.ic_tournament_placeholder).placeholder(R.drawable.ic_tournament_placeholder).transform(new ImageTransformation()).into(cupImg);
        } else if (tournament.getImage() != null) {
            Picasso.with(((ActionBarActivity) mContext)).
                    load(tournament.getImageUrl()).
                    error(R.drawable.ic_tournament_placeholder).placeholder(R.drawable.ic_tournament_placeholder).transform(new ImageTransformation()).into(cupImg);
        }

        mTournamentName = (EditText) frag.findViewById(R.id.tournament_name);

        /**
         * Spinner to hold types of tournaments
         */
        spinnerTournamentRole = (CustomSpinner) frag.findViewById(R.id.tournament_role);
        roles = ((ActionBarActivity) mContext).getResources().getStringArray(R.array.array_tournament_roles);

        itemTypes = new ArrayList<String>();

        for (int i = 0; i < 4; i++){
            itemTypes.add(roles[i]);
        }

        spinnerArrayAdapter = new CustomSpinnerCreateTournamentAdapter((ActionBarActivity) mContext, R.id.text_title_tournament,
                itemTypes, false);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.cell_spinner_create_tournament);
        spinnerTournamentRole.setAdapter(spinnerArrayAdapter);

        // The selection handler records the chosen position in positionselectedTypeTour, which
        // later becomes the saved tournament type. Right after a resume, the first callback
        // instead forces the spinner back to the stored position, so a rebuilt adapter that starts
        // at 0 does not overwrite an earlier choice of, say, position 2.
        spinnerTournamentRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                String selectedTypeTournament = parent.getItemAtPosition(position).toString();

                if (isComeFromResume) {
                    isComeFromResume = false;
                    spinnerTournamentRole.setSelection(positionselectedTypeTour);
                } else {
                    positionselectedTypeTour = position;
                }

                if (tournamnetNewEdit == EDIT_TOURNAMENT) {
                    spinnerArrayAdapter.setIsEdit(true);
                }

                Log.i("Bolla", "selectedTypeTournament = " + selectedTypeTournament + " position = " + position);

                // The view is null when the spinner has no child laid out yet. When present, it is
                // restyled as the selected item, with a white background and the accent text
                // colour.
                if (view != null) {
                    ImageView imageGropDown = (ImageView) view.findViewById(R.id.image_dropdown);
                    if (imageGropDown != null) {
                        imageGropDown.setVisibility(View.VISIBLE);
                    }
                    view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    TextView typeTextView = (TextView) view.findViewById(R.id.text_title_tournament);
                    typeTextView.setTextColor(Color.parseColor("#3DAC89"));
                }

                if (tournamnetNewEdit == EDIT_TOURNAMENT) {
                    spinnerArrayAdapter.setIsEdit(true);
                    spinnerArrayAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listPlayer = (ListView) frag.findViewById(R.id.list_player);

        createPlayersAdapter = new CreatePlayersAdapter(tournament, (ActionBarActivity) mContext, this);

        listPlayer.setAdapter(createPlayersAdapter);

        /**
         * Linked between view in xml and action listener for add new player button
         */
        ImageView addNewPlayer = (ImageView) frag.findViewById(R.id.btn_add_player);
        addNewPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String googleCategoty = getResources().getString(R.string.go_category_player_creator_view);
                String googleAction = getResources().getString(R.string.go_action_add_player_again);
                String googleLabel = getResources().getString(R.string.go_label_player_creation);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0L, (ActionBarActivity) mContext);


                Log.i(TAG, "hhhhhh 2345tournament.getPlayers().size() = " + tournament.getPlayers().size());


                // Adding stops once the list reaches Constants.MAX_NUMBER_OF_PLAYERS; below that
                // limit the source-selection dialog opens.
                if (tournament.getPlayers().size() >= Constants.MAX_NUMBER_OF_PLAYERS) {

                    Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.You_reached_the_max_number_of_players) + " " + Constants.MAX_NUMBER_OF_PLAYERS, Toast.LENGTH_SHORT).show();

                } else {
                    customDialogInfoNewPlayer();
                }
            }
        });

        // In edit mode, type 3 maps to spinner position 2, for example. The spinner is then
        // disabled, and the same position goes into both positionselectedTypeTour and
        // editTournamentType, which updateTournament later compares. Tournaments of type 3 or 4
        // also lose the add-player button.
        if (tournamnetNewEdit == EDIT_TOURNAMENT) {
            spinnerTournamentRole.setSelection(tournament.getTournamentType() - 1);
            spinnerTournamentRole.setEnabled(false);
            positionselectedTypeTour = tournament.getTournamentType() - 1;
            spinnerArrayAdapter.setIsEdit(true);
            spinnerArrayAdapter.notifyDataSetChanged();
            mTournamentName.setText(tournament.getName());
            mTitle.setText(getResources().getString(R.string.edit_tournament));

            editTournamentType = tournament.getTournamentType() - 1;
            if ((editTournamentType + 1 == 3) || (editTournamentType + 1) == 4) {
                addNewPlayer.setVisibility(View.GONE);
            }
        } else {

            mTitle.setText(getResources().getString(R.string.create_tournament));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Add an empty footer on Lollipop and above
            View footer = inflater.inflate(R.layout.footer_empty,
                    listPlayer, false);
            // Passing false as the last argument makes the footer row not selectable.
            listPlayer.addFooterView(footer, null, false);
        }

        return frag;
    }

    /**
     * Gives the new player the current selectTeam, which starts empty. For a contact that has a
     * photo, the photo URI string is also parsed into tempImageUri for display. The add-player
     * dialog is dismissed, so this must only run after customDialogInfoNewPlayer has created it.
     */
    private void addNewPlayer(String namePlayer, String uri, boolean isContact) {
        Player myPlayer = new Player(namePlayer, selectTeam, new ImageData(50000, uri));

        if (isContact) {
            myPlayer.tempImageUri = Uri.parse(uri);
        }

        tournament.addPlayer(myPlayer);
        createPlayersAdapter.notifyDataSetChanged();
        customDialogNewPlayer.dismiss();
    }

    /**
     * Builds a fresh add-player dialog on every call and keeps it in customDialogNewPlayer, so
     * later results such as a contact or Facebook pick can dismiss it. Each button leads to one
     * source: a numbered blank player, a contact, a user search, a previous tournament or Facebook
     * friends.
     */
    private void customDialogInfoNewPlayer() {

        customDialogNewPlayer = new Dialog(((ActionBarActivity) mContext));
        customDialogNewPlayer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogNewPlayer.setContentView(R.layout.custom_dialog_new_player);

        dialogTitle = (TextView) customDialogNewPlayer.findViewById(R.id.title_dialog);
        addNewPlayer = (TextView) customDialogNewPlayer.findViewById(R.id.btn_new_one);
        addFromContactNewPlayer = (TextView) customDialogNewPlayer.findViewById(R.id.btn_from_contact);
        addFromExistsPlayer = (TextView) customDialogNewPlayer.findViewById(R.id.btn_exists_user);

        customDialogNewPlayer.show();

        addNewPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String googleCategoty = getResources().getString(R.string.go_category_player_creator_view);
                String googleAction = getResources().getString(R.string.go_action_add_player_and_return);
                String googleLabel = getResources().getString(R.string.go_label_player_creation);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0L, (ActionBarActivity) mContext);

                // The name is numbered after the current count: with 5 players, the new one is the
                // localized player word followed by 6.
                String namePlayer = getResources().getString(R.string.player) + " " + (tournament.getPlayers().size() + 1);
                addNewPlayer(namePlayer, null, false);

                isUpdate = true;
            }
        });

        addFromContactNewPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String googleCategoty = getResources().getString(R.string.go_category_player_creator_types);
                String googleAction = getResources().getString(R.string.go_action_add_player_from_contact);
                String googleLabel = getResources().getString(R.string.go_label_player_Importing_type);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0L, (ActionBarActivity) mContext);

                getContactDevice();
            }
        });

        addFromExistsPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogNewPlayer.dismiss();
                openUsersSearch(searchForUsersAsNewPlayer);
            }
        });

        customDialogNewPlayer.findViewById(R.id.btn_from_previous_tournament).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PlayersFragment adds the chosen players to this tournament, then pops back to here by this name.
                customDialogNewPlayer.dismiss();
                // isUpdate is set before leaving, so that an edit counts as changed once the user
                // comes back. The back stack entry is named after this class.
                isUpdate = true;
                ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frag, PreviousTournamentsFragment.getInstance(new ArrayList<Tournament>(), tournament))
                        .addToBackStack(CreateTournamentFragment.class.getSimpleName()).commit();
            }
        });

        TextView addFromFacebookFriends = (TextView) customDialogNewPlayer.findViewById(R.id.btn_from_facebook);
        addFromFacebookFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // Login runs again when there is no token, the token is expired or empty, or the
                // user_friends permission was declined. Only a usable token with that permission
                // opens the friend picker directly.
                if ((accessToken == null)
                        || accessToken.isExpired()
                        || (accessToken.getToken() == null)
                        || accessToken.getToken().isEmpty() || accessToken.getDeclinedPermissions().contains("user_friends")) {

                    loginFacebook();

                } else {
                    Intent intent = new Intent((ActionBarActivity) mContext, FacebookFriendPickerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GET_FAEEBOOK_FRIENDS);
                }
            }
        });

        String RobotoRegular = "Roboto-Regular.ttf";
        String RobotoMedium = "Roboto-Medium.ttf";

        Helper.setFontTypeTextView(((ActionBarActivity) mContext), dialogTitle, RobotoMedium);
        Helper.setFontTypeTextView(((ActionBarActivity) mContext), addNewPlayer, RobotoRegular);
        Helper.setFontTypeTextView(((ActionBarActivity) mContext), addFromContactNewPlayer, RobotoRegular);
        Helper.setFontTypeTextView(((ActionBarActivity) mContext), addFromExistsPlayer, RobotoRegular);
        Helper.setFontTypeTextView(((ActionBarActivity) mContext), addFromFacebookFriends, RobotoRegular);
    }

    private void getContactDevice() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_LOAD_CONTACT_INFO);
    }


    /**
     * Builds a new image-source dialog on each call. Whether the picked picture goes to the cup or
     * to a player is decided by isCupImage and mPositionPlayer, which the caller sets beforehand.
     */
    private void customDialogInfo() {

        customDialog = new Dialog(((ActionBarActivity) mContext));
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_choose_image);


        dialogChooseImageTitle = (TextView) customDialog.findViewById(R.id.title_dialog);
        photoLibrary = (TextView) customDialog.findViewById(R.id.text_photo_lib);
        btnCamera = (TextView) customDialog.findViewById(R.id.text_camera);

        photoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String googleCategoty = getResources().getString(R.string.go_category_player_creator_view);
                String googleAction = getResources().getString(R.string.go_action_load_image_from_library);
                String googleLabel = getResources().getString(R.string.go_label_player_creation);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0L, (ActionBarActivity) mContext);

                openGallarey();
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String googleCategoty = getResources().getString(R.string.go_category_player_creator_view);
                String googleAction = getResources().getString(R.string.go_action_capture_image);
                String googleLabel = getResources().getString(R.string.go_label_player_creation);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0L, (ActionBarActivity) mContext);

                // On a device without a camera feature the tap does nothing and the dialog stays
                // open.
                boolean hasCamera = mContext.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA);

                if (hasCamera) {
                    takePhotoCamera();
                }
            }
        });

        cancel = (TextView) customDialog.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.cancel).toUpperCase());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Bolla", "click cancel");
                customDialog.dismiss();

            }
        });

        done = (TextView) customDialog.findViewById(R.id.btn_done);
        done.setText(getResources().getString(R.string.done).toUpperCase());
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Bolla", "click cancel");
                customDialog.dismiss();

            }
        });

        String RobotoRegular = "Roboto-Regular.ttf";
        String RobotoMedium = "Roboto-Medium.ttf";

        Helper.setFontTypeTextView(((ActionBarActivity) mContext), dialogChooseImageTitle, RobotoMedium);
        Helper.setFontTypeTextView(((ActionBarActivity) mContext), photoLibrary, RobotoRegular);
        Helper.setFontTypeTextView(((ActionBarActivity) mContext), btnCamera, RobotoRegular);
        Helper.setFontTypeTextView(((ActionBarActivity) mContext), cancel, RobotoRegular);
        Helper.setFontTypeTextView(((ActionBarActivity) mContext), done, RobotoRegular);

        customDialog.show();
    }

    /**
     * Open gallery application to choose image from it
     */
    private void openGallarey() {

        Intent gallery = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, RESULT_LOAD_GALLAREY_IMG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("com.test", "data = " + data);

        // Results that carry no Intent go straight to the superclass. The forwarding to the
        // Facebook callback managers below is skipped for them, as it is for the early returns in
        // the image branches.
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == REQUEST_CODE_GET_FAEEBOOK_FRIENDS & resultCode == Activity.RESULT_OK) {

            // The friend picker returns a list of Player objects that is appended to the
            // tournament in one step; the add-player dialog is closed if it exists.
            ArrayList<Player> facebookPlayers = data.getParcelableArrayListExtra("om.inova.bolla.view.activities.FacebookFriendPickerActivity.SELECTED_FRIENDS");

            tournament.addPlayers(facebookPlayers);
            createPlayersAdapter.notifyDataSetChanged();
            if (customDialogNewPlayer != null) {
                customDialogNewPlayer.dismiss();
            }
            isUpdate = true;

        } else if (requestCode == TAKE_CAMERA_PHOTO_CODE & resultCode == Activity.RESULT_OK & data != null) {
            Log.i("Bolla", "Pic saved ");
            // The camera app returns a bitmap under the "data" extra. getImageUri stores it in
            // MediaStore so it has a Uri that Picasso and the player list can load.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (isCupImage) {

                tournament.tempImageUri = getImageUri((ActionBarActivity) mContext, photo);

                Picasso.with((ActionBarActivity) mContext).load(tournament.tempImageUri).error(R.drawable.ic_tournament_placeholder).placeholder(R.drawable.ic_tournament_placeholder).transform(new ImageTransformation()).into(cupImg);

            } else {
                // With mPositionPlayer at -1 there is no target player, so the picture is
                // discarded and isUpdate stays unchanged.
                if (mPositionPlayer == -1) {
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }

                    return;
                }
                Log.i("Bolla", "Pic saved in player case");
                tournament.getPlayers().get(mPositionPlayer).tempImageUri = getImageUri((ActionBarActivity) mContext, photo);
                createPlayersAdapter.notifyDataSetChanged();
            }

            isUpdate = true;

            if (customDialog != null) {
                customDialog.dismiss();
            }

        } else if (requestCode == RESULT_LOAD_GALLAREY_IMG & resultCode == Activity.RESULT_OK & data != null) {
            if (isCupImage) {

                tournament.tempImageUri = data.getData();
                Picasso.with((ActionBarActivity) mContext).load(tournament.tempImageUri).error(R.drawable.ic_tournament_placeholder).placeholder(R.drawable.ic_tournament_placeholder).transform(new ImageTransformation()).into(cupImg);
                Log.d("com.test", " <<<<<<< cupImg image >>>>>>>");
            } else {
                if (mPositionPlayer == -1) {
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }

                    return;
                }
                tournament.getPlayers().get(mPositionPlayer).tempImageUri = data.getData();
                Log.i("Bolla", tournament.getPlayers().get(mPositionPlayer).tempImageUri.toString());
                createPlayersAdapter.notifyDataSetChanged();
            }

            isUpdate = true;

            if (customDialog != null) {
                customDialog.dismiss();
            }

        } else if (requestCode == RESULT_LOAD_CONTACT_INFO & resultCode == Activity.RESULT_OK & data != null) {

            // Only the display name and the photo URI are queried. When the cursor has no row, no
            // player is added. A contact without a photo is added with isContact false, so its
            // tempImageUri stays null.
            Uri contactData = data.getData();
            Cursor c = ((ActionBarActivity) mContext).getContentResolver().query(contactData, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI}, null, null, null);

            if (c.moveToFirst()) {
                String nameContact = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String photo = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                Log.i("Bolla", "photo contact " + photo + " ");
                boolean isContactHasImage = true;
                if (photo == null) {
                    isContactHasImage = false;
                }
                addNewPlayer(nameContact, photo, isContactHasImage);
                isUpdate = true;
            }
            c.close();

        } else {
            // data is known to be non-null here because of the early return above, so toString
            // cannot fail. This branch is reached for cancelled or unrecognised results.
            Log.i("Bolla", "failed to take image = " + requestCode + " " + resultCode + " " + data.toString());
        }

        Log.d("com.test", "on activity result >>> " + requestCode);

        // The Facebook login started in loginFacebook delivers its result through this fragment,
        // so forwarding it to facebookCallbackManager is what fires the callback registered there.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    // Get Contact photo image using contact Id
    public Uri getPhoto(ContentResolver contentResolver, Long contactId) {
        // Builds the contact's content URI from its id, decodes the contact photo stream into a
        // bitmap and stores that bitmap through getImageUri.
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                contactId);
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream
                (contentResolver,
                        photoUri);
        Bitmap photo = BitmapFactory.decodeStream(photoDataStream);

        return getImageUri((ActionBarActivity) mContext, photo);
    }

    /**
     * Same steps as getPhoto, but returns null when the contact has no photo stream instead of
     * decoding it.
     */
    public Uri loadContactPhoto(ContentResolver cr, long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
        if (input == null) {
            return null;
        }

        Bitmap contactImg = BitmapFactory.decodeStream(input);
        return getImageUri((ActionBarActivity) mContext, contactImg);
    }


    /**
     * Writes the bitmap into the device's MediaStore images and returns the content URI string
     * that insertImage gives back, parsed as a Uri, or null when the insert fails. Each call adds a
     * new image to the device gallery.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // The JPEG written into bytes is not passed on. insertImage receives the bitmap itself and
        // no title or description.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, null, null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * No output location is given in the intent, so the result comes back only as the bitmap in
     * the "data" extra that onActivityResult reads.
     */
    private void takePhotoCamera() {
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // open camera
        startActivityForResult(takePhoto, TAKE_CAMERA_PHOTO_CODE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        // The shared main menu is inflated, then the search and share items are hidden, leaving
        // the save item for this screen.
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);

        MenuItem shareTournament = menu.findItem(R.id.share_tournament_item);
        shareTournament.setVisible(false);
    }

    /**
     * Control Option buttons of menu on actionbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_search:
                return true;

            case R.id.save_new_tournament:
                // A list of 129 or more players is rejected before validation and returns false.
                if (tournament.getPlayers().size() >= 129) {
                    Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.You_reached_the_max_number_of_players) + " " + Constants.MAX_NUMBER_OF_PLAYERS, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // The keyboard is hidden before validating. For a new tournament with more
                    // than 64 players, positions 0 and 1 (types 1 and 2) are refused with a toast.
                    // So 70 players at position 1 is rejected, while 70 players at position 2 goes
                    // on to addNewTournament.
                    MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);
                    if (validationAddNewTournament()) {
                        if (tournamnetNewEdit == EDIT_TOURNAMENT) {
                            updateTournament();
                        } else {
                            if (tournament.getPlayers().size() > 64) {
                                if (positionselectedTypeTour + 1 != 1 && positionselectedTypeTour + 1 != 2) {
                                    addNewTournament();
                                } else {
                                    Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.You_cant_create_round_robin_with_these_players), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            } else {
                                addNewTournament();
                            }
                        }
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Used to validate input when adding a new tournament
     *
     * @return true if valid regarding if tournament name is empty or player list is less than 2
     */
    private boolean validationAddNewTournament() {
        // The name check comes first, so an empty name with one player shows only the name
        // message. A name that is only spaces passes, because the text is not trimmed.
        boolean isOk = true;

        /**
         * Check validation of tournament name and number of player for tournament
         */
        if (mTournamentName.getText().toString().equals("")) {
            Toast.makeText(((ActionBarActivity) mContext), ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_tournament_name), Toast.LENGTH_SHORT).show();
            isOk = false;
        } else if (tournament.getPlayers().size() < 2) {
            Toast.makeText(((ActionBarActivity) mContext), ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_more_than_one_player), Toast.LENGTH_SHORT).show();
            isOk = false;
        }
        return isOk;
    }


    /**
     * Used after validation process, add new tournament to the list of tournaments
     */
    private void addTournamentRequest() {

        // Each player is copied into a new Player carrying its name, team, temporary image Uri,
        // image data and link-request receiver. The copies and the picked cup Uri go into a
        // separate Tournament whose type is positionselectedTypeTour plus one.
        ArrayList<Player> players = new ArrayList<Player>();

        for (int i = 0; i < tournament.getPlayers().size(); i++) {
            Player player = new Player(tournament.getPlayers().get(i).getName(), tournament.getPlayers().get(i).getTeamName(), null);
            player.tempImageUri = tournament.getPlayers().get(i).tempImageUri;
            player.setImage(tournament.getPlayers().get(i).getImage());
            User requestReceiver = tournament.getPlayers().get(i).getPlayerRequestedUser();
            if (requestReceiver != null) {
                player.setUserAsPlayerLinkRequestReceiver(requestReceiver);
            }
            players.add(player);
        }

        Tournament newTournament = new Tournament(mTournamentName.getText().toString(), 0, positionselectedTypeTour + 1, 0);
        newTournament.setPlayers(players);
        newTournament.tempImageUri = tournament.tempImageUri;

        if (mProgressDialog != null) {
            mProgressDialog.show();
        }

        TournamentManager.getInstance().addTournaments(newTournament, (ActionBarActivity) mContext, new TournamentManager.TrounamentsManagerCallback() {
            @Override
            public void onSuccess() {

                // The stored count of free tournaments is raised by one, for example from 2 to 3,
                // and the create-free flag is saved before the screen closes.
                int numberFreeTournaments = Helper.getIntValueSharedPrefrence((ActionBarActivity) mContext, "free tournaments");

                Helper.saveIntValueFromSharedPrefrence((ActionBarActivity) mContext, "free tournaments", numberFreeTournaments + 1);

                Helper.saveValueFromSharedPrefrence((ActionBarActivity) mContext, Constants.IS_CREATE_FREE_TOURNAMENT, Constants.CREATE_FREE_TOURNAMENT);
                Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.created_successfully), Toast.LENGTH_SHORT).show();
                TournamentsFragment.refreshTournaments = true;
                ((ActionBarActivity) mContext).onBackPressed();
            }

            @Override
            public void onFail(String errorMessage) {

                Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_LONG).show();
                Log.d("com.test", "Error happened " + errorMessage);
            }

            @Override
            public void onComplete() {
                // The non-cancelable progress dialog is dismissed here, so both success and
                // failure rely on onComplete to release the screen.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private void addNewTournament() {

        // Types 3 and 4 get an extra check for at least two players. Validation already requires
        // two, so in practice both branches send the request.
        if ((positionselectedTypeTour + 1 == 3) || (positionselectedTypeTour + 1 == 4)) {

            if (tournament.getPlayers().size() <= 1) {
                Toast.makeText((ActionBarActivity) mContext, getResources()
                        .getString(R.string.please_number_of_players_must_be_more_than_or_equal_2), Toast.LENGTH_SHORT).show();

            } else {

                addTournamentRequest();
            }
        } else {

            addTournamentRequest();
        }
    }


    /**
     * Check if there's updated values of tournament
     */
    private boolean checkUpdateValuesTournament() {
        // A change to the name is checked first. Otherwise the result is the isUpdate flag set by
        // the player, team, image and user callbacks, so an edit with no changes sends nothing to
        // the server.
        if (!tournament.getName().equals(mTournamentName.getText().toString())) {
            return true;
        } else {
            return isUpdate;
        }
    }

    /**
     * Used to update pervoius tournamnet data
     */
    private void updateTournament() {

        // The stored type position and the spinner position must match; a different type is
        // refused with a toast and nothing is saved. An unchanged tournament shows no message at
        // all.
        if (editTournamentType != positionselectedTypeTour) {
            Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.You_cant_change_the_type_of_tournament), Toast.LENGTH_SHORT).show();
        } else if (checkUpdateValuesTournament()) {

            // The shared tournament object is changed in place before the request, so the new name
            // and type stay on it even when the request fails.
            tournament.setName(mTournamentName.getText().toString());
            tournament.setTournamentType(positionselectedTypeTour + 1);

            if (mProgressDialog != null) {
                mProgressDialog.show();
            }

            TournamentManager.getInstance().updateTournament(tournament, (ActionBarActivity) mContext, new TournamentManager.TrounamentsManagerCallback() {
                @Override
                public void onSuccess() {
                    // The server holds the pending changes now; added players come back with ids on reload
                    if (tournament.addedPlayers != null) {
                        tournament.getPlayers().removeAll(tournament.addedPlayers);
                    }
                    // Both pending lists are cleared after removing the added players from the
                    // local list, so a later edit starts from an empty change set. The screen is
                    // then popped instead of going through onBackPressed.
                    tournament.addedPlayers = null;
                    tournament.deletedPlayers = null;
                    Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.updated_successfully), Toast.LENGTH_SHORT).show();
                    TournamentsFragment.refreshTournaments = true;
                    ((ActionBarActivity) mContext).getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onFail(String errorMessage) {
                    Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_LONG).show();
                    Log.d("com.test", "Error happened " + errorMessage);
                }

                @Override
                public void onComplete() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void sendTeamData(String nameTeam) {

        Log.i("Bolla", " done selected team callback team name = " + nameTeam);
        // Relies on currentPositionSelectTeam from sentDataItemTeamName. The index must still be
        // valid, because the list is not changed while the team picker is open.
        tournament.getPlayers().get(currentPositionSelectTeam).setTeam(nameTeam);
        createPlayersAdapter.notifyDataSetChanged();

        isUpdate = true;
    }


    @Override
    public void sentDataItemTeamName(int position) {
        // Called from the player adapter. The position is stored first, because the team picker
        // answers later through sendTeamData with only the team name.
        currentPositionSelectTeam = position;
        Log.i("Bolla", " position item");
        openSelectTeamFragment();
    }

    @Override
    public void updateUserAddOrDelete() {
        isUpdate = true;
    }

    @Override
    public void sentDataItemImage(int positionPlayer) {

        Log.i("Bolla", " positionPlayer = " + positionPlayer);
        // Marks the image request as a player image so that the image dialog result is written to
        // this position instead of the cup.
        isCupImage = false;
        mPositionPlayer = positionPlayer;
        customDialogInfo();
    }

    @Override
    public void linkUserPlayerClicked(int position) {
        // The position is kept so that getSelectedUser can link the chosen user to this player.
        mPositionPlayer = position;
        openUsersSearch(searchForUsersAsLinkedPlayer);

    }

    /**
     * The search screen replaces this one on the back stack with this fragment set as its target.
     * getSelectedUser tells the two modes apart by comparing its requestCode with the same two
     * values passed in here.
     */
    private void openUsersSearch(int requestCode) {

        SearchUsersFragment searchUsersFragment = SearchUsersFragment.newInstance(requestCode);
        searchUsersFragment.setTargetFragment(this, 0);

        ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag, searchUsersFragment).addToBackStack(null).commit();
    }

    @Override
    public void onResume() {

        // mToolbar exists once onCreateView has run, and onPause removes it again, so the toolbar
        // gets one copy per resume. isComeFromResume is then set so that the spinner's next
        // selection callback restores the stored type.
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().addView(mToolbar);
        }

        isComeFromResume = true;
        createPlayersAdapter.notifyDataSetChanged();

        Log.d("com.test", "on resume crate tournament fragment");

        String welcomeScreenName = getResources().getString(R.string.go_category_player_creator_view);
        GoogleAnalyticsManager.trackScreenName(welcomeScreenName, (ActionBarActivity) mContext);

        checkupdateUILanguage();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Detaching here, paired with the attach in onResume, keeps repeated resumes from adding
        // the toolbar view more than once.
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().removeView(mToolbar);
        }
        super.onPause();
    }

    /**
     * Login with facebook an open UI for selecting facebook friends
     */
    private void loginFacebook() {

        Log.i(TAG, "setupFacebook");

        // A new manager is created for each login attempt and stored in the field, so
        // onActivityResult forwards only to the latest one. The login is started with the
        // fragment, which makes the result arrive in this fragment's onActivityResult.
        facebookCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(this, Constants.FACEBOOK_PERMISSIONS);
        //login
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "login facebook manager");
                Log.i(TAG, "loginResult.getAccessToken() = " + loginResult.getAccessToken());
                Log.i(TAG, "loginResult.getAccessToken().getUserId() = " + loginResult.getAccessToken().getUserId());

                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // The friend picker opens only when user_friends was granted; if it was declined,
                // the login ends with nothing more than the log lines.
                if(!accessToken.getDeclinedPermissions().contains("user_friends")) {

                    Intent intent = new Intent((ActionBarActivity) mContext, FacebookFriendPickerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GET_FAEEBOOK_FRIENDS);
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "cancel login facebook manager");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i(TAG, "error login facebook manager = " + exception.toString());
            }
        });
    }


    @Override
    public void getSelectedUser(User user, int requestCode) {

        // Linked mode uses mPositionPlayer, set in linkUserPlayerClicked. The player is renamed to
        // the user's full name, or to the username when there is no full name. New-player mode
        // appends a player that has the current selectTeam and the same naming rule.
        if (requestCode == searchForUsersAsLinkedPlayer) {
            tournament.getPlayers().get(mPositionPlayer).setUserAsPlayerLinkRequestReceiver(user);
            tournament.getPlayers().get(mPositionPlayer).setName(user.getFullName() != null ? user.getFullName() : user.getUsername());
            tournament.getPlayers().get(mPositionPlayer).setUserAsPlayerLinkRequestReceiver(user);
        } else if (requestCode == searchForUsersAsNewPlayer) {
            Player newPlayer = new Player(getResources().getString(R.string.player) + " " + (tournament.getPlayers().size() + 1), selectTeam, null);
            newPlayer.setUserAsPlayerLinkRequestReceiver(user);
            newPlayer.setName(user.getFullName() != null ? user.getFullName() : user.getUsername());
            tournament.addPlayer(newPlayer);
        }

        // The list refresh is posted to the UI thread, so the adapter is notified correctly even
        // if the search result arrives on another thread.
        isUpdate = true;
        ((ActionBarActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createPlayersAdapter.notifyDataSetChanged();
            }
        });
    }

    private void openSelectTeamFragment() {
        // The picker is given this fragment as its callback and stacked over this screen, so going
        // back returns here with the player list in place.
        TeamSelectFragment teamSelectFragment = TeamSelectFragment.getInstance(this);
        ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag, teamSelectFragment).addToBackStack(null).commit();
    }

    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();

        // display ads
        if (((ActionBarActivity) mContext) != null && isAdded()) {
            // getResources needs the fragment to be attached, which is why isAdded is checked
            // before the full-screen ad unit id is read.
            Helper.showFullScreenAds(((ActionBarActivity) mContext), getResources().getString(R.string.banner_ad_unit_id_full_screen_create_tournament));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Whichever overload the platform calls stores the host, so mContext is set before
        // onCreate runs. Every cast to ActionBarActivity or MainActivity in this class relies on
        // the host being one of these.
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

}
