/*
 * On launch the screen takes one of two routes: it skips ahead when a saved email exists, or it
 * shows the Google button and waits for the sign-in result. Control then leaves through
 * onActivityResult. A result that carries an account is stored and handed on to ReferCode; one
 * without an account keeps the user here with a toast.
 */
package com.solrelix.multilevelearningapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Launcher: a registered user (an email in "userdataa") goes straight to Home_Activity; anyone
 * else signs in with Google, and the account goes to "tempuserdata" for ReferCode.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Ties the result seen in onActivityResult to the sign-in intent started from the button.
     */
    static final int RC_SIGN_IN = 9001;
    GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("userdataa", MODE_PRIVATE);
        // A missing key reads as "", so only a non-empty stored email counts as registered. The
        // return skips setContentView and the sign-in setup because the activity is already
        // finishing.
        if (!sharedPreferences.getString("email", "").equals("")) {
            startActivity(new Intent(getApplicationContext(), Home_Activity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // requestEmail makes the returned account carry the email that onActivityResult saves.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the result holds no account, as with a
                // cancelled sign-in that returns null data. That case lands in the toast below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                SharedPreferences.Editor editor = getSharedPreferences("tempuserdata", MODE_PRIVATE).edit();
                editor.putString("email", account.getEmail());
                editor.putString("name", account.getDisplayName());
                // String concatenation turns a missing photo Uri into the text "null" instead of
                // throwing.
                editor.putString("imageurl", "" + account.getPhotoUrl());
                // commit writes synchronously, so the three values are stored before ReferCode
                // starts. finish then drops this screen from the back stack.
                editor.commit();
                startActivity(new Intent(getApplicationContext(), ReferCode.class));
                finish();
            } catch (ApiException e) {
                Toast.makeText(getApplicationContext(), "Sign in failed !! Try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
