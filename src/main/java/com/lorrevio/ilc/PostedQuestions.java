/*
 * Fetches the list of posted questions from a web service and shows them in a ListView. When there
 * are none, or the device is offline, a message is shown instead. onCreate sets up the toolbar and
 * drawer, reads UserName and IsAdmin from default shared preferences, and starts
 * JSONAsyncTaskAllQuestions only when the network is available. The task shows the progress
 * dialog, GETs the service URL with those two values as query parameters, and checks
 * ServiceStatus.StatusCode on the UI thread. When that code is 1, it stores allQuestions and
 * passes them to bindListViewItems, which copies each entry into a MatrixCursor backing a
 * SimpleCursorAdapter.
 */
package com.lorrevio.ilc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostedQuestions extends AppCompatActivity {
    private Toolbar toolbar;
    TextView tvPageTitle, tvNoQestions;
    ListView listView;
    /**
     * Assigned only in onPostExecute when the service status is 1.
     */
    JSONArray jsonArrayAllQuestions;
    SimpleCursorAdapter adapter;

    ProgressDialog prgDialog;
    String userName;
    /**
     * Overwritten from preferences in onCreate before the task starts, and sent in the query as
     * the text true or false.
     */
    boolean isAdmin = false;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posted_questions);
        toolbar = (Toolbar) findViewById(R.id.postedQuestionsToolbar);
        getIntent().getExtras();
        setSupportActionBar(toolbar);// toolbar as the actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// enables back button to go to parent activity
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvNoQestions = (TextView)findViewById(R.id.tvNoQestions);
        tvPageTitle = (TextView)toolbar.findViewById(R.id.activity_title);
        tvPageTitle.setText("All Questions");
        tvPageTitle.setVisibility(View.VISIBLE);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PostedQuestions.this);
        // With no stored UserName the empty string is used and sent as an empty UserName query
        // value.
        userName = sharedPreferences.getString("UserName", "");
        isAdmin = sharedPreferences.getBoolean("IsAdmin", false);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        boolean isQuizVisible = Utility.getQuizVisible(PostedQuestions.this);
        if(isQuizVisible)
        {
            Utility.visibleQuizMenuItem(navigationView);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        ActionToolbarManager myToolbarMgr = new ActionToolbarManager(getApplicationContext());
        myToolbarMgr.navigationViewActions(navigationView, drawerLayout, PostedQuestions.this);
        myToolbarMgr.drawerAction(drawerLayout, toolbar, PostedQuestions.this);

        prgDialog = new ProgressDialog(PostedQuestions.this); // for showing progress while loading questions
        prgDialog.setMessage("Loading questions, please wait..");
        prgDialog.setCancelable(false);

        listView = (ListView) findViewById(R.id.allQuestionsList);// bind the listview in xml

        // When offline, pageReloadMsg is shown at text size 15 and no request is made. The list
        // stays empty until the activity is created again.
        if (NetworkAvailability.isNetworkAvailable(getApplicationContext())) // checking network connection
        {
            JSONAsyncTaskAllQuestions allQuestionsAsyncTask = new JSONAsyncTaskAllQuestions(); // create AsyncTask object
            allQuestionsAsyncTask.execute();
        }
        else
        {
            tvNoQestions.setText(getApplicationContext().getResources().getString(R.string.pageReloadMsg));
            tvNoQestions.setTextSize(15);
            tvNoQestions.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a new cursor and adapter on every call, replacing any earlier adapter on listView.
     * Each element needs QuesID and Question. If either is missing, a JSONException shows a toast
     * and that element is skipped; rows already added are kept and the loop goes on.
     */
    public void bindListViewItems(JSONArray allQuestions)
    {
        // The _id column is required by CursorAdapter. It is filled with the loop index, so ids
        // run from 0 to n-1 in array order.
        String[] columns = new String[] {"_id", "questionId", "question"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        String questionId, question;
        for(int i = 0; i < allQuestions.length(); i++)
        {
            try
            {
                JSONObject jsonObject = allQuestions.getJSONObject(i);
                questionId =  jsonObject.getString("QuesID");
                question =  jsonObject.getString("Question");
                // For example, element 0 {"QuesID":12,"Question":"Why?"} becomes the row (0, "12",
                // "Why?"), because getString also turns a numeric value into its text.
                matrixCursor.newRow().add(i).add(questionId).add(question);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
            }
        }

        // from and to pair up by position: questionId goes to tvQuestionId and question goes to
        // tvQuestion in the row layout.
        String[] from = new String[] { "questionId", "question" };
        int[] to = new int[] {R.id.tvQuestionId, R.id.tvQuestion};
        adapter = new SimpleCursorAdapter(this, R.layout.activity_posted_questions_ui, matrixCursor, from, to, 0)
        {
            public View getView(int i, View view, ViewGroup viewGroup)
            {
                // super.getView binds the cursor values first, and the ")" is appended afterwards.
                // A recycled view is rebound on every call, so the suffix does not build up; for
                // example, "12" is displayed as "12)".
                view = super.getView(i,view,viewGroup);
                TextView tvQuestionId = (TextView)view.findViewById(R.id.tvQuestionId);
                String qid = tvQuestionId.getText().toString() + ")";
                tvQuestionId.setText(qid);

                return view;
            }
        };
        listView.setAdapter(adapter);
    }


    /////////////////////////////////////////////////////// ALL QUESTIONS BACKGROUND CODE STARTS HERE //////////////////////////////////////

    class JSONAsyncTaskAllQuestions extends AsyncTask<String, Void, JSONObject>
    {
        /**
         * Set in onPreExecute from Service_Root_URL and ServiceName_AllQuestions, joined with no
         * separator, the same way as in PostQuestion.
         */
        String url = "";


        @Override
        protected void onPreExecute() {
            prgDialog.show();
            String rootURL = getApplicationContext().getResources().getString(R.string.Service_Root_URL);
            String serviceName =  getApplicationContext().getResources().getString(R.string.ServiceName_AllQuestions);
            url = rootURL + serviceName;
        }


        @Override
        protected JSONObject doInBackground(String... params)
        {

            try
            {
                // For example, user name "u 1" with isAdmin false gives
                // ?isAscendingFlag=false&UserName=u+1&IsAdmin=false. Only the user name is
                // URL-encoded, and isAscendingFlag is always false.
                HttpGet httpget = new HttpGet(url + "?isAscendingFlag=false&UserName="+URLEncoder.encode(userName, "UTF-8")+"&IsAdmin="+isAdmin);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                final int status = response.getStatusLine().getStatusCode();

                if(status == HttpStatus.SC_OK)
                {
                    org.apache.http.HttpEntity responseEntity = response.getEntity();
                    String responseEntityString = EntityUtils.toString(responseEntity);
                    JSONObject jsonObjectFromService = new JSONObject(responseEntityString);
                    return jsonObjectFromService;
                }
                else
                {
                    // The failure handler runs on the UI thread, then null is returned, so
                    // onPostExecute also shows the generic toast.
                    final Context ctx = getApplicationContext();
                    PostedQuestions.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new ServiceFailureHandler(ctx, status, null, "");
                        }
                    });
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                // IOException and JSONException show the same mErrParsingJson toast.
                PostedQuestions.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                    }
                });

            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
                PostedQuestions.this.runOnUiThread(new Runnable() {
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
            // Dismissed before anything else, so the dialog closes on every outcome.
            prgDialog.dismiss();

            try
            {
                if(result != null)
                {
                    // Here the status is nested in a ServiceStatus object and StatusCode is read
                    // as an int. A missing ServiceStatus or StatusCode throws a JSONException,
                    // which shows the generic toast.
                    JSONObject serviceStatus = result.getJSONObject("ServiceStatus");
                    int statusCode = serviceStatus.getInt("StatusCode");

                    if(statusCode == 1)
                    {
                        // optJSONArray returns null instead of throwing when allQuestions is
                        // absent or is not an array.
                        jsonArrayAllQuestions = result.optJSONArray("allQuestions");
                        tvNoQestions.setVisibility(View.GONE);
                        bindListViewItems(jsonArrayAllQuestions);
                    }
                    else
                    {
                        // Any status other than 1 shows the fixed text and a toast that joins
                        // ErrorMessage with a suffix. A missing ErrorMessage throws only after the
                        // text view is already visible.
                        tvNoQestions.setTextSize(15);
                        tvNoQestions.setText("No questions posted yet.");
                        tvNoQestions.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),serviceStatus.getString("ErrorMessage")+"(or) There are no questions posted yet.", Toast.LENGTH_LONG).show();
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

    /////////////////////////////////////////////////////// ALL QUESTIONS BACKGROUND CODE ENDS HERE //////////////////////////////////////
}
