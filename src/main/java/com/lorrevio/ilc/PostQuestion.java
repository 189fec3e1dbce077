/*
 * Lets the user type a question and submits it as a JSON body to a web service, together with the
 * stored user name. onCreate sets up the toolbar, the navigation drawer and a non-cancellable
 * progress dialog, and reads UserName from default shared preferences. onClick validates the text
 * and, when the network is up, starts JSONAsyncTaskPostQuestion. That task shows the dialog and
 * builds the URL on the UI thread, POSTs in the background, then dismisses the dialog on the UI
 * thread. On success it opens PostedQuestions; otherwise it shows a toast. Failures in the
 * background step are reported through runOnUiThread, and the task then passes null to
 * onPostExecute.
 */
package com.lorrevio.ilc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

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

public class PostQuestion extends AppCompatActivity implements View.OnClickListener {

    EditText etQuestion;

    /**
     * userName is read once in onCreate and defaults to an empty string when no UserName is
     * stored; it is sent unchanged with every post.
     */
    SharedPreferences userDetailsPrefs;
    String userName;
    /**
     * Shared with the task: it is shown in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog prgDialog;


    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    Button btnSubmit;
    TextView tvPageTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_question);
        toolbar = (Toolbar) findViewById(R.id.postQuestionToolbar);
        getIntent().getExtras();
        setSupportActionBar(toolbar);// toolbar as the actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// enables back button to go to parent activity
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        etQuestion = (EditText)findViewById(R.id.etQuestion);
        btnSubmit = (Button)findViewById(R.id.btnPostQn);
        btnSubmit.setOnClickListener(this);

        // The title TextView sits inside the toolbar layout, so the lookup is made on the toolbar
        // rather than on the whole activity.
        tvPageTitle = (TextView)toolbar.findViewById(R.id.activity_title);
        tvPageTitle.setText("Post a Question");
        tvPageTitle.setVisibility(View.VISIBLE);

        userDetailsPrefs = PreferenceManager.getDefaultSharedPreferences(PostQuestion.this);
        userName = userDetailsPrefs.getString("UserName", "");

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The quiz menu item is made visible only when Utility reports the quiz as visible;
        // otherwise the menu stays as inflated.
        boolean isQuizVisible = Utility.getQuizVisible(PostQuestion.this);
        if(isQuizVisible)
        {
            Utility.visibleQuizMenuItem(navigationView);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        // navigationView and drawerLayout must be found before this point, because the manager
        // receives both of them along with this activity.
        ActionToolbarManager myToolbarMgr = new ActionToolbarManager(getApplicationContext());
        myToolbarMgr.navigationViewActions(navigationView, drawerLayout, PostQuestion.this);
        myToolbarMgr.drawerAction(drawerLayout, toolbar, PostQuestion.this);

        prgDialog = new ProgressDialog(PostQuestion.this); // for showing progress while posting the question
        prgDialog.setMessage("Posting your question, please wait..");
        // Because the dialog is non-cancellable, Back cannot close it while a request is running;
        // only onPostExecute dismisses it.
        prgDialog.setCancelable(false);

        Utility.serachAndHideSoftKeybordFromView(findViewById(android.R.id.content), PostQuestion.this);
    }



    @Override
    public void onClick(View v) {
        // Only btnPostQn is given this listener in onCreate. Any other id falls to the default
        // branch, which opens PostedQuestions and finishes this activity.
        switch (v.getId()) {
            case R.id.btnPostQn:
                // The text is not trimmed, so a question made only of spaces passes the empty
                // check below and is sent.
                String question = etQuestion.getText().toString();

                // validation for entered field
                if (question.isEmpty()) //  checking the field is empty
                {
                    // For empty input, the mQuestion resource is shown as a prompt, focus goes
                    // back to the field, and nothing is sent.
                    String strQuestion =  getApplicationContext().getResources().getString(R.string.mQuestion);
                    etQuestion.requestFocus();
                    Toast.makeText(PostQuestion.this.getApplicationContext(), strQuestion, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // With no network the click ends here, with no request and no message.
                    if (NetworkAvailability.isNetworkAvailable(getApplicationContext())) // checking network connection
                    {
                        try
                        {
                            // For example, the question "When?" with user name "u1" becomes a JSON
                            // object such as {"Question":"When?","UserName":"u1"}. That text is
                            // passed to the task as its single parameter.
                            JSONObject questionPost = new JSONObject();
                            questionPost.put("Question", question);
                            questionPost.put("UserName", userName);
                            // A new task object is needed for each click because an AsyncTask
                            // instance can be executed only once.
                            JSONAsyncTaskPostQuestion postQuestionAsyncTask = new JSONAsyncTaskPostQuestion(); // create AsyncTask object
                            postQuestionAsyncTask.execute(questionPost.toString());
                        }
                        catch(JSONException e)
                        {
                            // A JSONException can only come from put here; it shows the
                            // mErrParsingJson toast, and no request is started.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                        }
                    }

                }
                break;
            default:
                Intent intentDefault = new Intent(getBaseContext(), PostedQuestions.class);
                intentDefault.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentDefault);
                finish();
                break;
        }

    }



    /////////////////////////////////////////////////////// POST QUESTIONS BACKGROUND CODE STARTS HERE //////////////////////////////////////

    class JSONAsyncTaskPostQuestion extends AsyncTask<String, Void, JSONObject>
    {
        /**
         * Set in onPreExecute by joining the Service_Root_URL and ServiceName_AddQuestion
         * resources with no separator. Any slash between them must therefore come from the
         * resource values themselves.
         */
        String url = "";


        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // and url is set before the request starts.
            prgDialog.show();
            String rootURL = getApplicationContext().getResources().getString(R.string.Service_Root_URL);
            String serviceName =  getApplicationContext().getResources().getString(R.string.ServiceName_AddQuestion);
            url = rootURL + serviceName;
        }


        @Override
        protected JSONObject doInBackground(String... params) {

            try
            {
                HttpPost httppost = new HttpPost(url);
                // params[0] is the JSON text from onClick, encoded as UTF-8. The JSON content type
                // is set both on the entity and as a request header.
                StringEntity se = new StringEntity(params[0], "UTF-8");
                se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(se);
                httppost.setHeader("Content-type", "application/json");
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);
                final int status = response.getStatusLine().getStatusCode();

                // Only status 200 counts as success. Its body must parse as a JSON object;
                // otherwise a JSONException goes to the handler below.
                if(status == HttpStatus.SC_OK)
                {
                    org.apache.http.HttpEntity responseEntity = response.getEntity();
                    String responseEntityString = EntityUtils.toString(responseEntity);
                    JSONObject jsonObjectFromService = new JSONObject(responseEntityString);
                    return jsonObjectFromService;
                }
                else
                {
                    final Context ctx = getApplicationContext();
                    // ServiceFailureHandler is created on the UI thread because doInBackground
                    // runs off it. Execution then reaches return null, so onPostExecute also shows
                    // its generic toast.
                    PostQuestion.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new ServiceFailureHandler(ctx, status, null, "");
                        }
                    });
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                // Network and read failures show the same mErrParsingJson toast that is used for
                // JSON errors.
                PostQuestion.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                    }
                });

            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
                PostQuestion.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }


        @Override
        protected void onPostExecute(JSONObject result)
        {
            // The dialog is dismissed before anything else, so it closes on every outcome,
            // including a null result.
            prgDialog.dismiss();
            try
            {
                if(result != null)
                {
                    String statusCode = result.getString("StatusCode");
                    // StatusCode is compared as a string, and only "1" counts as success. A
                    // missing StatusCode, SuccessMessage or ErrorMessage key throws a
                    // JSONException, which is caught below.
                    if (statusCode.equals("1")) {
                        Intent intent = new Intent(getBaseContext(), PostedQuestions.class);
                        // NEW_TASK together with CLEAR_TASK clears the current task, so
                        // PostedQuestions becomes its root and Back does not return to this form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        // The success message is read and shown after finish(). finish() only
                        // schedules teardown, and the toast uses the application context, so the
                        // message still appears.
                        String message = result.getString("SuccessMessage");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = result.getString("ErrorMessage");
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                }

            }
            catch (JSONException e)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
            }

        }

    }

    /////////////////////////////////////////////////////// POST QUESTIONS BACKGROUND CODE ENDS HERE //////////////////////////////////////
}
