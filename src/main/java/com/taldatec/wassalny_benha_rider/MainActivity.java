/*
 * Acts as the launch screen and sign-in gate. With a network connection it asks Common to load
 * system settings, then after a delay forces an Arabic locale and checks for a Firebase user. A
 * signed-in user is looked up by phone number under "RidersInformation", while anyone else is sent
 * through FirebaseUI phone sign-in whose result returns to onActivityResult. A user found in the
 * database goes to Home with the profile stored in Common, and an unknown number goes to Sign_up.
 * Without a connection it shows a dialog that can open the system settings.
 */
package com.taldatec.wassalny_benha_rider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.User;

import dmax.dialog.SpotsDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Tags the sign-in launch so onActivityResult handles only its own result.
     */
    private static final int APP_REQUEST_CODE =7171;
    /**
     * Delay in milliseconds before the routing step runs, so 3000 gives a three-second splash.
     */
    private static int SPLASH_TIME_OUT = 3000;

    private FirebaseAuth.AuthStateListener listener;
    FirebaseDatabase database;
    DatabaseReference users;
    Button startApp;
    SpotsDialog waitingdialog;
    /**
     * Created while the activity is being built on the UI thread, so the delayed splash runnable
     * runs there; its pending work is removed in onDestroy.
     */
    private final Handler splashHandler = new Handler();

    private List<AuthUI.IdpConfig> providers;
    private FirebaseAuth firebaseAuth;
    private boolean inrternetcheck=true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Init providers
        init();
        database = FirebaseDatabase.getInstance();
        users = database.getReference("RidersInformation");



        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network exists, so the null test must come
        // before isConnected.
        if (null!=networkInfo  && networkInfo.isConnected()){
            // The delayed routing starts only if settings load; a null result shows a toast and
            // closes the activity.
            Common.getInstantce().loadSystemSettings( settings -> {
                if (settings != null) {
                    onPostDelayed();
                }
                else {
                    Toast.makeText(this, R.string.unable_to_get_system_settings, Toast.LENGTH_LONG).show();
                    finish();

                }
            });

        }
        else{
            // Only the positive button is set; it opens the system settings and finishes.
            // Dismissing the dialog another way leaves this activity open with nothing scheduled.
            AlertDialog.Builder builder = new AlertDialog.Builder(this); //Alert
            builder.setIcon(R.drawable.ic_wifi_off);
            builder.setTitle(getString(R.string.no_internet));
            builder.setMessage(getString(R.string.check_internet));
            builder.setPositiveButton(getString(R.string.enable_internet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent setting = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(setting);
                    finish();

                }
            });
            builder.show();

        }


    }

    public void onPostDelayed(){
        splashHandler.postDelayed(()->{
            // The locale is set to Arabic here every time, whatever language is stored in
            // preferences.
            Locale locale = new Locale("ar");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext()
                    .getResources().getDisplayMetrics());
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                // An existing session skips sign-in and goes straight to the database lookup.
                navigateToCorrectActivity (user.getPhoneNumber());
            }
            else
            {
                startLoginSystem();
            }
        }, SPLASH_TIME_OUT);
    }




    @Override
    protected void onDestroy() {
        // Drops the pending splash runnable so routing cannot start new activities after this one
        // is destroyed.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startLoginSystem(){
        Intent intent = AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(providers).build();
        // The result comes back to onActivityResult with APP_REQUEST_CODE.
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    private void init() {
        // Phone number is the only sign-in provider, so each signed-in user here has a phone
        // number to use as the database key.
        providers = Arrays.asList(
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );

        firebaseAuth = FirebaseAuth.getInstance();
        listener = myFirebaseAuth -> {
            FirebaseUser user = myFirebaseAuth.getCurrentUser();
            if (user != null) {
                waitingdialog = new SpotsDialog(this);
                waitingdialog.show();
                waitingdialog.setMessage(getString(R.string.login_waiting));
                waitingdialog.setCancelable(false);
              
                navigateToCorrectActivity(user.getPhoneNumber());
            } else {
// not login
                startLoginSystem();
            }
        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_REQUEST_CODE) {
            IdpResponse idpResponse = IdpResponse.fromResultIntent(data);
            // On RESULT_OK the new current user's phone number is the key for the lookup; any
            // other result shows a toast and leaves the activity open.
            if (resultCode == RESULT_OK) {
                navigateToCorrectActivity(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            } else {
                Toast.makeText(this, "Failed to sign in", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void navigateToCorrectActivity(String phoneno) {

        // A key query limited to this phone number works as an existence check; the snapshot is
        // the parent node, hence child(phoneno) below.
        users.orderByKey().equalTo(phoneno).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.child(phoneno).exists() ) {
//not exist in database

                    Intent intent =new Intent (MainActivity.this, Sign_up.class);
                    // The number is passed as the "phone" extra, and this activity is not
                    // finished, so back returns here.
                    intent.putExtra("phone",phoneno);
                    startActivity(intent);

                }
                //already exists in database

                else {
                    // A second single read fetches the rider's own node and maps it to User.
                    users.child(phoneno).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            User userInformation = dataSnapshot.getValue(User.class);
                            Intent intent = new Intent(MainActivity.this, Home.class);
                            Common.getInstantce().setCurrentUser(userInformation);
                            startActivity(intent);

                            // waitingdialog is only created by the auth-state listener, so it can
                            // be null on the other routes here.
                            if (waitingdialog != null) {
                                waitingdialog.dismiss();
                            }
                            // Finishing after starting Home takes the splash screen off the back
                            // stack.
                            finish();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read only shows a toast, so the user stays on this screen with no
                // retry.
                Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
