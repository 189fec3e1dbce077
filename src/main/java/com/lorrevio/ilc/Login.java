/*
 * Signs a user in and routes them onward. onClick checks the two fields with validation and, if
 * online, posts {"UserName", "Password"} as UTF-8 JSON through JSONAsyncTaskUserLogin. A
 * "StatusCode" of "1" in the reply saves the user id, name, password-changed flag, admin flag and
 * a quiz flag in the default shared preferences. It then opens either the home site page in a
 * cleared task or ChangePassword, depending on "IsPwdChanged". Other codes clear the password
 * field and show an invalid-user toast, and redirectTo separately opens ForgotPassword.
 */
package com.lorrevio.ilc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener{

    EditText etUserName, etUserPwd;
    Button btnLogin;
    ProgressDialog prgDialog;
    private Toolbar toolbar;
    private TextView title;
    /**
     * These are the default shared preferences for the app context; they are written only in
     * onPostExecute after a successful login.
     */
    SharedPreferences userDetailsPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.loginToolbar);
        title = (TextView) toolbar.findViewById(R.id.activity_title);
        title.setText("Login");
        title.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etUserPwd = (EditText) findViewById(R.id.etUserPwd);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        userDetailsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getApplicationContext().getResources().getString(R.string.mprgLogin));
        prgDialog.setCancelable(false);
        Utility.serachAndHideSoftKeybordFromView(findViewById(android.R.id.content), this);
    }

    /**
     * Acts only for the view with id forgotPwd; any other id does nothing. ForgotPassword is
     * started on top of this screen, so finishing it returns here.
     */
    public void redirectTo(View view){
        Integer btnID = view.getId();
        if(btnID == R.id.forgotPwd){
            Intent intentDefault = new Intent(getBaseContext(), ForgotPassword.class);
            startActivity(intentDefault);
        }
    }

    @Override
    public void onClick(View v) {
        final String username = etUserName.getText().toString();
        final String userpwd = etUserPwd.getText().toString();

        // validation shows its own toast and moves focus when it fails, so onClick simply stops
        // when it returns false.
        Boolean isValid = validation(username, userpwd);
        if(isValid){
            if(NetworkAvailability.isNetworkAvailable(getApplicationContext())){
                // In onCreate, btnLogin is the only view this activity registers as its click
                // target.
                switch (v.getId()){
                    case R.id.btnLogin :
                        try {
                            JSONObject params = new JSONObject();
                            params.put("UserName", username);
                            params.put("Password", userpwd);
                            JSONAsyncTaskUserLogin jsonAsyncTaskUserLogin = new JSONAsyncTaskUserLogin();
                            jsonAsyncTaskUserLogin.execute(params.toString(), null);
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        Intent intentDefault = new Intent(getBaseContext(), Splash.class);
                        intentDefault.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentDefault);
                        finish();
                        break;
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message is shown: a
     * user name failing Utility.isNotNull wins over a password failing it, which wins over
     * Utility.passwordLength rejecting the password. Each failure focuses the field at fault.
     */
    public boolean validation(String userName, String userPassword){
        boolean isValid = true;
        String message = "";
        if(!Utility.isNotNull(userName)){
            message = getApplicationContext().getResources().getString(R.string.mUserName);
            etUserName.requestFocus();
            isValid = false;
        }else if(!Utility.isNotNull(userPassword)){
            message = getApplicationContext().getResources().getString(R.string.mUserPwd);
            etUserPwd.requestFocus();
            isValid = false;
        }else if(!Utility.passwordLength(userPassword)){
            message = getApplicationContext().getResources().getString(R.string.mPasswordMaxLength);
            etUserPwd.requestFocus();
            isValid = false;
        }
        // A single toast is shown after the chain, using the message set by whichever branch
        // failed.
        if(!isValid){
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    class JSONAsyncTaskUserLogin extends AsyncTask<String, Void, JSONObject> {

        String url = "";

        @Override
        protected void onPreExecute() {
            prgDialog.show();
            String rootURL = getApplicationContext().getResources().getString(R.string.Service_Root_URL);
            String serviceName = getApplicationContext().getResources().getString(R.string.ServiceName_Login);
            url = rootURL + serviceName;
        }

        @Override
        protected JSONObject doInBackground(String... postParams) {
            try {
                HttpPost httppost = new HttpPost(url);
                // The body is encoded as UTF-8, so user names and passwords outside ASCII are sent
                // as typed.
                StringEntity se = new StringEntity(postParams[0], "UTF-8");
                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);
                httppost.setHeader("Content-type", "application/json");

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                final int status = response.getStatusLine().getStatusCode();
                // Non-200 replies go to ServiceFailureHandler with the status, then null is
                // returned, and onPostExecute adds the parse-error toast.
                if(status == HttpStatus.SC_OK){
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    return new JSONObject(data);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ServiceFailureHandler(getApplicationContext(), status, null, "");
                        }
                    });
                }
            }catch (final IOException e){
                e.printStackTrace();
                runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Toast.makeText(
                        getApplicationContext(), getResources().getString(R.string.mErrParsingJson),
                        Toast.LENGTH_LONG).show();
                }
                });
            }catch (final JSONException e){
                e.printStackTrace();
                runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Toast.makeText(
                        getApplicationContext(), getResources().getString(R.string.mErrParsingJson),
                        Toast.LENGTH_LONG).show();
                }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is dismissed only if it is still showing.
            if(prgDialog.isShowing())
                prgDialog.dismiss();
           try {
            if(result != null){
                JSONObject jsonObject = result.getJSONObject("ServiceStatus");
                // getString yields "1" for both a numeric and a string 1, so either form from the
                // server counts as success.
                if(jsonObject.getString("StatusCode").equals("1")){
                    // getBoolean requires "IsPwdChanged" and throws if it is absent, which aborts
                    // before anything is saved; optBoolean lets "IsAdmin" be missing and then
                    // stores false.
                    Boolean isPwdChanged = result.getBoolean("IsPwdChanged");
                    Boolean isAdmin = result.optBoolean("IsAdmin");
                    int userId = result.getInt("UserID");
                    SharedPreferences.Editor editor = userDetailsPrefs.edit();
                    editor.putInt("UserId",userId);
                    // The saved name is read from the text field when the reply arrives, not taken
                    // from the request that was sent.
                    editor.putString("UserName", etUserName.getText().toString());
                    editor.putBoolean("IsPwdChanged", isPwdChanged);
                    editor.putBoolean("IsAdmin", isAdmin);
                    // optString returns "" for a missing key, so KEY_QUIZ is true only when
                    // "MenuType" is exactly "Quiz"; "quiz" or any other value stores false.
                    if(result.optString("MenuType").length() > 0 && result.optString("MenuType").equals("Quiz")){
                        editor.putBoolean("KEY_QUIZ", true);
                    }else {
                        editor.putBoolean("KEY_QUIZ", false);
                    }
                    // commit writes synchronously, so the values are saved before either next
                    // activity is started.
                    editor.commit();
                    // When the flag is true the user goes to SitePageView's "Home" page in a fresh
                    // task, so Back cannot return to Login.
                    if(isPwdChanged){
                        Intent intentLogin = new Intent(getBaseContext(), SitePageView.class);
                        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentLogin.putExtra("PageName", "Home");
                        intentLogin.putExtra("PageTitle", getResources().getString(R.string.siteview_page_title));
                        intentLogin.putExtra("IsPwdChanged", isPwdChanged);
                        startActivity(intentLogin);
                        finish();
                    }else{
                        Intent intentLogin = new Intent(getBaseContext(), ChangePassword.class);
                        intentLogin.putExtra("UserId", userId);
                        intentLogin.putExtra("UserName", etUserName.getText().toString());
                        intentLogin.putExtra("IsPwdChanged", isPwdChanged);
                        startActivity(intentLogin);
                    }

                }else{
                    // Only the password is cleared, so the user can retry with the same name.
                    etUserPwd.setText("");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalidUser), Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
            }
           }catch (JSONException e){
               e.printStackTrace();
           }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
