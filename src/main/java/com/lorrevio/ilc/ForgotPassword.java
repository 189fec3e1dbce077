/*
 * Lets a user request a password reset by user name. The submit button's listener checks that the
 * field is non-empty and the device is online, then starts JSONAsyncTaskForgotPwd with
 * {"UserName": ...}. The task shows prgDialog and posts the JSON as UTF-8 to the forgot-password
 * service. A "StatusCode" of "1" inside "ServiceStatus" restarts the app at Login in a fresh task
 * and shows the server's "SuccessMessage"; any other outcome leaves the user here with a toast.
 * The toolbar's home button just finishes the activity.
 */
package com.lorrevio.ilc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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

public class ForgotPassword extends AppCompatActivity {

    EditText etUserName;
    Button btnSubmit;
    ProgressDialog prgDialog;
    TextView tvPageTitle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        etUserName = (EditText)findViewById(R.id.etUserName);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // The listener is attached before prgDialog is built further down; this works because a
        // click can only be dispatched after onCreate has returned.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is sent as typed, without trimming, so a name made only of spaces
                // passes the isEmpty check.
                final String userName = etUserName.getText().toString();
                if(!userName.isEmpty()){
                    // When offline nothing is sent, and the only feedback is the toast that
                    // isNetworkAvailable shows itself.
                    if(NetworkAvailability.isNetworkAvailable(getApplicationContext())){
                        try {
                            JSONObject params = new JSONObject();
                            params.put("UserName", userName);
                            JSONAsyncTaskForgotPwd jsonAsyncTask = new JSONAsyncTaskForgotPwd();
                            // doInBackground reads only the first execute argument.
                            jsonAsyncTask.execute(params.toString(), null);
                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    etUserName.requestFocus();
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.mUserName), Toast.LENGTH_LONG).show();
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.forgotPwdToolbar);
        Bundle extras = getIntent().getExtras();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvPageTitle = (TextView) toolbar.findViewById(R.id.activity_title);
        tvPageTitle.setText("Forgot Password");
        tvPageTitle.setVisibility(View.VISIBLE);
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getApplicationContext().getResources().getString(R.string.mprgForgot));
        prgDialog.setCancelable(false);
        Utility.serachAndHideSoftKeybordFromView(findViewById(android.R.id.content), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the toolbar's up arrow is handled; finishing returns to the screen underneath, such
        // as Login, which opens this one from its forgot-password view.
        if(item.getItemId()== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class JSONAsyncTaskForgotPwd extends AsyncTask<String, Void, JSONObject> {

        String url = "";

        @Override
        protected void onPreExecute() {
            prgDialog.show();
            String rootURL = getApplicationContext().getResources().getString(R.string.Service_Root_URL);
            String serviceName = getApplicationContext().getResources().getString(R.string.ServiceName_ForgotPassword);
            // As on the other screens, the root and the service name are joined with nothing
            // between them.
            url = rootURL + serviceName;
        }

        @Override
        protected JSONObject doInBackground(String... postParams) {
            try {
                HttpPost httppost = new HttpPost(url);
                // The charset argument encodes the body as UTF-8, so non-ASCII user names reach
                // the server as typed.
                StringEntity se = new StringEntity(postParams[0], "UTF-8");
                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);
                httppost.setHeader("Content-type", "application/json");

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                final int status = response.getStatusLine().getStatusCode();
                // Non-200 replies are reported through ServiceFailureHandler on the UI thread and
                // then return null, which makes onPostExecute add the generic parse-error toast.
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
            prgDialog.dismiss();
            try {
                if(result != null){
                    JSONObject jsonObject = result.getJSONObject("ServiceStatus");
                    // getString turns a numeric 1 into "1" as well, so the check matches whether
                    // the server sends the code as a number or a string; "0", "2" or any other
                    // value gets the failure toast.
                    if(jsonObject.getString("StatusCode").equals("1")){
                        Intent intent = new Intent(getBaseContext(), Login.class);
                        // CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both are set.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // finish() runs after startActivity; the toast that follows still appears
                        // because it uses the application context, not this activity.
                        finish();
                        Toast.makeText(getApplicationContext(),
                                jsonObject.getString("SuccessMessage"), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.mForgotPwdErrMsg),
                                Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.mErrParsingJson),
                            Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.mErrParsingJson),
                        Toast.LENGTH_LONG).show();
            }

        }
    }
}
