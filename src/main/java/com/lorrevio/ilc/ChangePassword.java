/*
 * Lets a user change their password in one of two modes chosen by the IsPwdChanged extra. When the
 * extra is true, the screen shows the shared navigation drawer and takes the user from
 * preferences; when false, it takes the user name and ID from the intent and offers only a back
 * arrow to Login. updatePassword validates the three fields, builds a JSON body and runs
 * JSONAsyncTaskChangePwd, which posts it to the configured service URL off the UI thread. On a
 * StatusCode of "1" the activity stores IsPwdChanged true, opens the home page in a cleared task
 * and finishes; other outcomes end in a toast.
 */
package com.lorrevio.ilc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*Provide option to change user password*/

public class ChangePassword extends AppCompatActivity {

    EditText etOldPassword, etNewPassword, etConfirmPassword;
    SharedPreferences sharedPreferences;
    ProgressDialog prgDialog;
    /**
     * Sent to the service as a decimal string; it is 0 when the drawer-mode preference read finds
     * no UserId.
     */
    int userId; // UserID
    String userName;
    /**
     * Overwritten from the launching intent in onCreate before any use; it also decides what the
     * toolbar's home button does.
     */
    boolean isPwdChanged = true;

    TextView tvPageTitle;//Display the page title in the Title bar

    /**
     * Created only in drawer mode; navigationView and drawerLayout likewise stay null in
     * back-arrow mode.
     */
    ActionToolbarManager actionToolbarManager;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        //Capture the toolbar
        toolbar = (Toolbar) findViewById(R.id.changePwdToolbar);

        // Initialize Progress Dialog object
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getApplicationContext().getResources().getString(R.string.mprgChangePwd));
        // Not cancelable, so the dialog blocks input until onPostExecute dismisses it.
        prgDialog.setCancelable(false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The launching intent must carry extras; a missing IsPwdChanged reads as false and
        // selects back-arrow mode.
        Bundle intentBundle = getIntent().getExtras();
        isPwdChanged= intentBundle.getBoolean("IsPwdChanged");

        if(isPwdChanged) {
            //Read the user details from the user session
            userName = sharedPreferences.getString("UserName", "");
            userId = sharedPreferences.getInt("UserId", 0);

            navigationView = (NavigationView) findViewById(R.id.navigation_view);

            //Show the quiz menu item when enabled
            if(Utility.getQuizVisible(this)){

                // Reveals the quiz entry in this drawer's menu before the item listener is
                // registered below.
                Utility.visibleQuizMenuItem(navigationView);
            }
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

            // Built from the application context, so it reads the same default preferences that a
            // successful change writes to.
            actionToolbarManager = new ActionToolbarManager(getApplicationContext());

            //Closing drawer on item click
            actionToolbarManager.navigationViewActions(navigationView,drawerLayout, this );

            //Let's setup the drawer toggle
            actionToolbarManager.drawerAction(drawerLayout, toolbar,this);

            //Set the Toolbar instead of Action Bar
            setSupportActionBar(toolbar);

            //To display toggle button in the handbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The title is shown instead by the toolbar's own activity_title view, which is set
            // below for both modes.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }//Action bar support goes here
        else{

            // In back-arrow mode the identity comes from the intent; getInt yields 0 when UserId
            // is absent.
            userName = intentBundle.getString("UserName");
            userId = intentBundle.getInt("UserId");

            //Set the toolbar instead of ActionBar
            setSupportActionBar(toolbar);

            //To display back arrow in login screen
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }

        //Capture and set the Page title
        tvPageTitle = (TextView)toolbar.findViewById(R.id.activity_title);
        tvPageTitle.setText("Change Password");
        tvPageTitle.setVisibility(View.VISIBLE);

        etOldPassword = (EditText) findViewById(R.id.etCurrentPwd);
        etNewPassword = (EditText) findViewById(R.id.etNewPwd);
        etConfirmPassword = (EditText) findViewById(R.id.etConfPwd);

        Utility.serachAndHideSoftKeybordFromView(findViewById(android.R.id.content),this);

    }

    // Button click handler
    public void updatePassword(View view) {

        // No trimming is done here, so the field text is validated and sent exactly as typed.
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confPassword = etConfirmPassword.getText().toString();

        //Verifying input text fields.
        if(validation(oldPassword, newPassword, confPassword)) {

            // When NetworkAvailability.isNetworkAvailable becomes true, invoke this if block
            if (NetworkAvailability.isNetworkAvailable(getApplicationContext())) {
                try {
                    //Build the request body
                    JSONObject jsonLogin = new JSONObject();
                    // UserID travels as a string, so a userId of 42 is sent as "42"; the passwords
                    // are sent unchanged.
                    jsonLogin.put("UserID", Integer.toString(userId));
                    jsonLogin.put("OldPassword", oldPassword);
                    jsonLogin.put("NewPassword", newPassword);

                    // Instantiate and execute the change password AsyncTask
                    JSONAsyncTaskChangePwd jsonAsyncTaskChangePwd = new JSONAsyncTaskChangePwd();
                    // doInBackground reads only the first element, so the second, null entry is
                    // ignored. An AsyncTask instance can run only once, so each click creates a
                    // new one.
                    jsonAsyncTaskChangePwd.execute(new String[]{jsonLogin.toString(), null});
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //Client Validation for Old Password, New Password and Confirm Password
    public boolean validation(String oldPwd, String newPwd, String confirmPwd) {
        // Checks run in a fixed order and the first failure wins, so only one message is shown and
        // one field gets focus; for example, an empty current password reports mOldPassword even
        // if the other fields are also empty.
        boolean isValid = true;
        String Message = "";
        if (!Utility.isNotNull(oldPwd)) {
            Message = getApplicationContext().getResources().getString(R.string.mOldPassword);
            isValid = false;
            etOldPassword.requestFocus();
        } else if (!Utility.passwordLength(oldPwd)) {
            // The shared length message is prefixed with Current or New so that it names the
            // field.
            Message = "Current "+getApplicationContext().getResources().getString(R.string.mPasswordMaxLength);
            isValid = false;
            etOldPassword.requestFocus();
        } else if (!Utility.isNotNull(newPwd)) {
            Message = getApplicationContext().getResources().getString(R.string.mNewPassword);
            isValid = false;
            etNewPassword.requestFocus();
        } else if (!Utility.passwordLength(newPwd)) {
            Message = "New "+getApplicationContext().getResources().getString(R.string.mPasswordMaxLength);
            isValid = false;
            etNewPassword.requestFocus();
        } else if (Utility.comaparetwostrings(newPwd, oldPwd)) {
            Message = getApplicationContext().getResources().getString(R.string.mOldPasswordNewPassword);
            isValid = false;
            etConfirmPassword.requestFocus();
        }  else if (!Utility.isNotNull(confirmPwd)) {
            Message = getApplicationContext().getResources().getString(R.string.mConfirmPassword);
            isValid = false;
            etConfirmPassword.requestFocus();
        }else if (!(Utility.comaparetwostrings(newPwd, confirmPwd))) {
            Message = getApplicationContext().getResources().getString(R.string.mNewandConfirmPass);
            isValid = false;
            etConfirmPassword.requestFocus();
        }
        if (!isValid) {
            Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    //Back arrow returns to the login screen; otherwise the drawer is set up again
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // isPwdChanged is fixed in onCreate, so the same mode applies for the whole life of the
        // screen.
        if(!isPwdChanged) {
            if (item.getItemId() == android.R.id.home) {

                // Clearing the task leaves Login as the only activity, and finish() ends this one
                // in any case.
                Intent backIntent = new Intent(getBaseContext(), Login.class);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(backIntent);
                finish();
            }
        }
        else{
            actionToolbarManager = new ActionToolbarManager(getApplicationContext());
            actionToolbarManager.navigationViewActions(navigationView,drawerLayout, this );
            actionToolbarManager.drawerAction(drawerLayout, toolbar,this);
        }
        return super.onOptionsItemSelected(item);
    }
    //Runs the change password request off the UI thread
    class JSONAsyncTaskChangePwd extends AsyncTask<String, Void, JSONObject> {

        /**
         * Filled in onPreExecute on the UI thread before doInBackground reads it on the worker
         * thread.
         */
        String url = "";

        @Override
        protected void onPreExecute() {
            // Show Progress Dialog
            prgDialog.show();

            // The endpoint is the root URL resource followed directly by the method-name resource,
            // with nothing inserted between them.
            String rootUrl = getApplicationContext().getResources().getString(R.string.Service_Root_URL);
            String methodName = getApplicationContext().getResources().getString(R.string.ServiceName_ChangePwd);
            url= rootUrl + methodName;

        }

        @Override
        protected JSONObject doInBackground(final String... postParams) {
            // http post client...
            try {

                final HttpPost httppost = new HttpPost(url);
                // The body is encoded as UTF-8, so non-ASCII passwords reach the server as UTF-8
                // bytes.
                StringEntity se = new StringEntity(postParams[0], "UTF-8");

                se.setContentEncoding(new BasicHeader("Content-Type",
                        "application/json"));

                httppost.setEntity(se);


                // This request header declares the JSON body to the server; the entity's
                // content-encoding header above carries the same text.
                httppost.setHeader("Content-type", "application/json");

                // A new client is created for each request.
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                final int status = response.getStatusLine().getStatusCode();

                //If everything is good
                if (status == HttpStatus.SC_OK) {
                    // Only an HTTP 200 body is parsed; its text must be a JSON object, or the
                    // JSONException is caught below.
                    HttpEntity entity = response.getEntity();

                    String data = EntityUtils.toString(entity);

                    JSONObject jObject= new JSONObject(data);
                    return jObject;
                }else{

                    //Using UI thread to display the error message
                    runOnUiThread(new Runnable() {
                        // Any non-200 status goes to ServiceFailureHandler on the UI thread; the
                        // method then returns null, so onPostExecute also shows its generic
                        // message.
                        public void run(){ new ServiceFailureHandler(getApplicationContext(),status,null,"");}
                    });
                }
            } catch (final IOException e) {

                e.printStackTrace();
                // Network failures and unreadable replies show the same toast, posted to the UI
                // thread because a Toast must be shown from the main thread.
                runOnUiThread(new Runnable() {
                    public void run(){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.mErrParsingJson),Toast.LENGTH_LONG).show();
                    }
                });

            } catch (final JSONException e) {
                e.printStackTrace();
                //When Http response is invalid
                runOnUiThread(new Runnable() {
                    public void run(){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.mErrParsingJson),Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Null marks every failure path for onPostExecute.
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Dismiss Progress Dialog
            prgDialog.dismiss();
            // The dialog is already dismissed here on every outcome, so the failures below never
            // leave it blocking the screen.
            try {
                if (response != null) {

                    // A reply without ServiceStatus, or without the StatusCode, SuccessMessage or
                    // ErrorMessage string it needs, throws JSONException and ends in the generic
                    // toast.
                    JSONObject statusJsonObject = response.getJSONObject("ServiceStatus");

                    // StatusCode is compared as text, so only the string "1" counts as success;
                    // any other code shows the server's ErrorMessage.
                    if (statusJsonObject.getString("StatusCode").equals("1")) {
                        // The session now holds a changed password, so the drawer opens this screen in drawer mode
                        sharedPreferences.edit().putBoolean("IsPwdChanged", true).commit();
                        // Go to the home page
                        Intent backIntent = new Intent(getBaseContext(), SitePageView.class);
                        // Home is opened with the same extras that the drawer's Home item uses, in
                        // a cleared task, so Back cannot return to this screen.
                        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        backIntent.putExtra("PageName", "Home");
                        backIntent.putExtra("PageTitle", getResources().getString(R.string.siteview_page_title));
                        startActivity(backIntent);
                        finish();
                        // The toast uses the application context, so it still shows after finish()
                        // has been called.
                        Toast.makeText(getApplicationContext(), statusJsonObject.getString("SuccessMessage"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), statusJsonObject.getString("ErrorMessage"), Toast.LENGTH_LONG).show();
                    }

                } else {
                    //When Http response is invalid
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.mErrParsingJson),Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.mErrParsingJson),Toast.LENGTH_LONG).show();
            }
        }
    }
}
