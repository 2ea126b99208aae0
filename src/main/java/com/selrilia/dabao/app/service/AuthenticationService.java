/*
 * Bound service that exposes an account authenticator to the system. onCreate builds the
 * authenticator and onBind returns its binder, so every AccountManager call for this account type
 * arrives at the nested class. Adding an account answers with an intent for LoginActivity that
 * carries the caller's response object, leaving the login screen to finish the work.
 */
package com.selrilia.dabao.app.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.selrilia.dabao.app.common.account.login.LoginActivity;

public class AuthenticationService extends Service {

    private AccountAuthenticator authenticator;

    /**
     * Creates the authenticator on first use. onCreate already assigns one, so onBind normally
     * gets that instance, and this branch only matters if onBind runs while the field is unset.
     */
    private AccountAuthenticator getAuthenticator() {
        if (authenticator == null) {
            authenticator = new AccountAuthenticator(this);
        }
        return authenticator;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // AccountManager talks to the authenticator through this binder; no other path reaches it.
        IBinder ibinder = getAuthenticator().getIBinder();
        return ibinder;
    }

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

    /*
     * Account authenticator: adding an account opens the login screen,
     * all other operations are not supported and return null.
     */
    private static class AccountAuthenticator extends AbstractAccountAuthenticator {

        /**
         * Service context used to build the login intent in addAccount.
         */
        final Context context;

        public AccountAuthenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options)
                throws NetworkErrorException {
            // The account is not created here. The returned bundle holds the intent under
            // KEY_INTENT, and AccountManager starts LoginActivity from it. The response travels as
            // an extra so the login screen can report the finished account, or an error, back to
            // the waiting caller.
            final Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            return null;
        }
    }
}
