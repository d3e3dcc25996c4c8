/*
 * Chooses the password-reset backend. Constants.isParse selects ForgetPasswordParse, otherwise
 * ForgetPasswordServer is used; each is created on first request and reused after that. Callers
 * work only through ForgetPasswordManagerInterface and receive results through
 * GetForgetPasswordManagerCallback.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.model.Constants;

public class ForgetPasswordManager  {

    static ForgetPasswordParse parseScheduleManager;
    static ForgetPasswordServer serverScheduleManager;

    /**
     * The flag is read on every call, so changing it later returns the other cached instance.
     */
    public static ForgetPasswordManagerInterface getInstance() {
        ForgetPasswordManagerInterface forgetPasswordManagerInterface;
        if (Constants.isParse) {
            if (parseScheduleManager == null)
               parseScheduleManager = new ForgetPasswordParse();
            forgetPasswordManagerInterface = parseScheduleManager;
        } else {
            if (serverScheduleManager == null)
                serverScheduleManager = new ForgetPasswordServer();
            forgetPasswordManagerInterface = serverScheduleManager;
        }
        return forgetPasswordManagerInterface;
    }

    public interface ForgetPasswordManagerInterface   {

        void requestForgetPassword(Context context, String email, GetForgetPasswordManagerCallback callback);


        void requestChangePassword(Context context, String currentPassword, String newPassword, GetForgetPasswordManagerCallback callback);
    }

    /**
     * In ForgetPasswordServer's tasks, onComplete always follows either onSuccess or onFail.
     */
    public interface GetForgetPasswordManagerCallback {

        void onSuccess(String message);
        void onFail(String message);
        void onComplete();
    }



}
