/*
 * A user account that extends ParseUser and also holds Gson-mapped fields for the custom server.
 * getImageUrl picks its source by Constants.isParse, while getUsername and getEmail always return
 * the local fields. Parcelling carries only the plain string and int fields.
 */
package com.garratia.bolla.model.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.managers.ServerConstants;
import com.garratia.bolla.model.managers.Utillity;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;

@ParseClassName("_User")
public class User extends ParseUser implements Parcelable {

    @SerializedName("image")
    private ImageData image;

    public ImageData getImage() {
        return image;
    }

    public void SetImage(ImageData imageData) {
        image = imageData;
    }

    /**
     * Parse mode returns the img file's URL, or null when there is none. Server mode returns null
     * without ImageData, the stored URL when it is a Parse URL, and otherwise BASE_URL plus the
     * converted path.
     */
    public String getImageUrl() {
        String url = null;
        if(Constants.isParse)
            url = get("img") == null ? null : ((ParseFile) get("img")).getUrl();
        else if(image == null)
            url = null;
        else if(image.getIsParseUrl())
            url = image.imageUrl;
        else
            url = ServerConstants.BASE_URL + Utillity.convertToValidUrl(image.imageUrl);

        return url;
    }

	/**
	 * Overrides ParseUser to return the local field, so the value is null unless Gson, the
	 * four-argument constructor or the parcel has set it.
	 */
	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getEmail() {
		return email;
	}

	public int getPrivacy() {
		return privacy;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getFb_id() {
		return fb_id;
	}

	public int getId() {
		return id;
	}

	public boolean isNeedMigration() {
		return needMigration;
	}

	public String getFullName() {
		return fullName;
	}

	public String getUserData() {
		return userData;
	}
	
	public boolean getEnableAppPurchase() {
		return enableAppPurchase;
	}

	/**
	 * Changes only the local field.
	 */
	public void setAutoShare(boolean value) {
		autoShare = value;
	}

	public boolean isAutoShare() {
		return autoShare;
	}

    public String getAccessToken() {
		return access_token;
	}
	public User(){}
    /**
     * Always sets the local fields; in Parse mode it also hands username, password and email to
     * ParseUser so signUpInBackground can use them. fullName is never put on the Parse object.
     */
    public User(String username, String password, String email, String fullName) {
        this.username = username;
        this.email = email;
        this.fullName = fullName;

        if(Constants.isParse) {
            setUsername(username);
            setPassword(password);
            setEmail(email);
        }
    }


	@SerializedName("username")
	private String username;
	@SerializedName("email")
	private String email;

	@SerializedName("access_token")
	private String access_token;

	@SerializedName("fb_id")
	private String fb_id;

	@SerializedName("id")
	private int id;

	@SerializedName("need_migration")
	private boolean needMigration;

	@SerializedName("full_name")
	private String fullName;

	@SerializedName("userData")
	private String userData;

	@SerializedName("privacy")
	private int privacy;

    @SerializedName("enable_app_purchase")
	private boolean enableAppPurchase;
	
	@SerializedName("auto_share")
	private boolean autoShare;

	/**
	 * Reads the eight fields in the order writeToParcel writes them; image, needMigration,
	 * enableAppPurchase and autoShare are not carried, so they come back as null or false.
	 */
	protected User(Parcel in) {
		username = in.readString();
		email = in.readString();
		access_token = in.readString();
		fb_id = in.readString();
		id = in.readInt();
		fullName = in.readString();
		userData = in.readString();
		privacy = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(email);
		dest.writeString(access_token);
		dest.writeString(fb_id);
		dest.writeInt(id);
		dest.writeString(fullName);
		dest.writeString(userData);
		dest.writeInt(privacy);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

}
