/*
 * Shows one server-provided HTML page, chosen by the "PageName" extra, in a WebView under a
 * toolbar titled from the "PageTitle" extra, with the shared navigation drawer attached. onCreate
 * checks connectivity, then either starts JSONAsyncTaskSitePageContent or hides the WebView and
 * shows the reload panel. The task shows prgDialog in onPreExecute and posts {"PageName": ...} as
 * JSON to the site-page-content service on a background thread. In onPostExecute it dismisses the
 * dialog, stores the reply's "Content" field in htmlContent and loads it into the WebView. Any
 * failure along the way ends in a toast instead of a page.
 */
package com.lorrevio.ilc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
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

public class ConferenceLocationMap extends AppCompatActivity {
    WebView wvSitePageView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    String pagename, pageTitle;
    /**
     * Holds the last HTML loaded by the task; it stays empty until a response with a "Content"
     * field arrives.
     */
    String htmlContent = "";
    /**
     * Built in onCreate before the task can start, so onPreExecute and onPostExecute always find
     * it; it is not cancelable, so the user waits until onPostExecute dismisses it.
     */
    ProgressDialog prgDialog;
    RelativeLayout rlPageReload;
    TextView tvPageReload, tvPageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_location_map);
        wvSitePageView = (WebView) findViewById(R.id.locationMap);
        wvSitePageView.getSettings().setJavaScriptEnabled(true);
        toolbar = (Toolbar) findViewById(R.id.confLocMapToolbar);
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the starting Intent must carry extras; a
        // missing "PageName" leaves pagename null, and JSONObject.put with a null value leaves the
        // key out of the request.
        pagename = extras.getString("PageName");
        pageTitle = extras.getString("PageTitle");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        rlPageReload = (RelativeLayout)findViewById(R.id.rlPageReload);
        tvPageReload = (TextView)findViewById(R.id.tvPageReload);
        tvPageTitle = (TextView) toolbar.findViewById(R.id.activity_title);
        tvPageTitle.setText(pageTitle);
        tvPageTitle.setVisibility(View.VISIBLE);

        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Loading content, please wait..");
        prgDialog.setCancelable(false);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The quiz entry in the drawer menu is revealed only when Utility.getQuizVisible reports
        // true for this context.
        if(Utility.getQuizVisible(this)){
            Utility.visibleQuizMenuItem(navigationView);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        ActionToolbarManager actionToolbarManager = new ActionToolbarManager(getApplicationContext());
        actionToolbarManager.navigationViewActions(navigationView, drawerLayout, ConferenceLocationMap.this);
        actionToolbarManager.drawerAction(drawerLayout, toolbar, ConferenceLocationMap.this);

        // isNetworkAvailable already shows its own no-network toast when offline, so the else
        // branch only swaps which views are visible.
        if(NetworkAvailability.isNetworkAvailable(getApplicationContext())){
            tvPageReload.setVisibility(View.GONE);
            rlPageReload.setVisibility(View.GONE);
            wvSitePageView.setVisibility(View.VISIBLE);
            try {
                JSONObject params = new JSONObject();
                params.put("PageName", pagename);
                JSONAsyncTaskSitePageContent jsonAsyncTask = new JSONAsyncTaskSitePageContent();
                // doInBackground reads only postParams[0]; the trailing null is ignored.
                jsonAsyncTask.execute(params.toString(), null);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
            }
        }else{
            wvSitePageView.setVisibility(View.GONE);
            tvPageReload.setVisibility(View.VISIBLE);
            rlPageReload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each instance runs one POST; onPreExecute and onPostExecute run on the UI thread, so they
     * can touch prgDialog and the WebView directly, while doInBackground must go through
     * runOnUiThread.
     */
    class JSONAsyncTaskSitePageContent extends AsyncTask<String, Void, JSONObject> {

        String url = "";

        @Override
        protected void onPreExecute() {
            prgDialog.show();
            String rootURL = getApplicationContext().getResources().getString(R.string.Service_Root_URL);
            String serviceName = getApplicationContext().getResources().getString(R.string.ServiceName_SitePageContent);
            // Plain concatenation with no separator added: a root "A/" and a name "B" give "A/B",
            // so the root string must end exactly where the service name begins.
            url = rootURL + serviceName;
        }

        @Override
        protected JSONObject doInBackground(String... postParams) {
            try {
                HttpPost httppost = new HttpPost(url);
                StringEntity se = new StringEntity(postParams[0]);
                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);
                httppost.setHeader("Content-type", "application/json");

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                final int status = response.getStatusLine().getStatusCode();
                // Only status 200 yields a parsed body; any other code is handed to
                // ServiceFailureHandler on the UI thread and falls through to return null, so
                // onPostExecute also shows the generic toast.
                if(status == HttpStatus.SC_OK){
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    // A body that is not a JSON object throws JSONException here, which the catch
                    // below turns into a toast before null is returned.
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
                    // getJSONObject throws when "ServiceStatus" is absent, so such a reply lands
                    // in the catch with the error toast even if "Content" is present; no status
                    // code inside it is checked before the page is loaded.
                    JSONObject jsonObject = result.getJSONObject("ServiceStatus");
                    htmlContent = result.getString("Content");
                    // With a base URL the WebView takes the HTML as it is, '#' and '%' included.
                    wvSitePageView.loadDataWithBaseURL(null, htmlContent,"text/html", "utf-8", null);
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
