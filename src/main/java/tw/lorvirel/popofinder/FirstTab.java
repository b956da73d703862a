/*
 * Lists every doctor's county and name, and opens DetailInfo for the tapped row. Each resume
 * counts the rows of both tables. If either is empty and a network is up, a background thread
 * downloads both spreadsheets through DB while a progress dialog shows, then posts message 0 to
 * the handler. If data is present, message 1 is posted at once. Either message makes the handler
 * rebuild nameList from the doctor table and attach a new adapter and click listener, so nameList
 * is the state the handler and MyListAdapter share.
 */
package tw.lorvirel.popofinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class FirstTab extends Activity{
    public static final String popoURL = "http://files.example/popo_data/popo.xls";
    public static final String hospitalURL = "http://files.example/popo_data/hospital.xls";

    private final String tag = "PopoFinder";
    private ListView listView;
    private MyListAdapter listAdapter;
    private AdapterView.OnItemClickListener listListener;

    private DB myDB;
    private Cursor cursor;
    private File folder_File;
    /**
     * Row i holds county at 0 and name at 1. The handler replaces the whole array each time it
     * runs.
     */
    private String[][] nameList;

    /**
     * Showing only while a download runs; getPoPoList checks it so that a resume during a download
     * doesn't start a second one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_layout);
        findView();

        // Only logs whether the file exists. The open and close that follow create the file and
        // its tables when it is missing.
        File databaseFile = getDatabasePath("popo_database");

        if(databaseFile.exists()){
            Log.w(tag,"Exist");
        }
        else{
            Log.w(tag,"doesn't exist");
        }

        myDB = new DB(this);
        myDB.open();
        myDB.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPoPoList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running then finds its dialog closed, and dismissing it again does
        // nothing.
        if (progressDialog != null) progressDialog.dismiss();
    }


    private void findView(){
        listView = (ListView) this.findViewById(R.id.listview);
    }

    /**
     * Runs on every resume, so the list is rebuilt each time the tab comes back into view. While
     * a download is running, its own message rebuilds the list instead.
     */
    private void getPoPoList(){
        if (progressDialog != null && progressDialog.isShowing()) return;
        myDB.open();
        cursor = myDB.getNameList();
        Cursor hospitals = myDB.getHosInfo();
        myDB.close();

        int numberOfData = cursor.getCount();
        int numberOfHospitals = hospitals.getCount();
        cursor.close();
        hospitals.close();
        Log.i(tag, "number of data: " + String.valueOf(numberOfData));

        // An empty table means nothing has been downloaded yet, or that a download failed, so both
        // sheets are fetched again. Without a network connection the alert's button closes the
        // activity.
        if (numberOfData == 0 || numberOfHospitals == 0){
            Log.i(tag, "No Data");

            if (checkInternetConnection(this)){
                // The dialog also serves as the in-progress flag that the check at the top of this
                // method reads.
                progressDialog = ProgressDialog.show(FirstTab.this, "正在下載資料", "Please wait...");

                // The download runs off the UI thread, on a connection of its own that no close on
                // this thread can end. The handler message brings the result back to the thread
                // that created the handler.
                new Thread(){
                    @Override
                    public void run() {
                        DB downloadDB = new DB(FirstTab.this).open();
                        downloadDB.downloadPopo(popoURL);
                        downloadDB.downloadHospital(hospitalURL);
                        downloadDB.close();
                        // Sent after both downloads, whether or not they succeeded; the handler
                        // then lists whatever rows the table holds.
                        handler.sendEmptyMessage(0);
                    }
                }.start();
            }
            else{
                new AlertDialog.Builder(FirstTab.this)
                        .setTitle("警告")
                        .setMessage("尚未連上網路\n請檢查手機的網路狀態")
                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }

        }
        else{
            Log.i(tag,"we have data");
            // With data already present, the list is built through the same handler path, with no
            // dialog to dismiss.
            handler.sendEmptyMessage(1);
        }

        Log.i(tag, "number of data: " + String.valueOf(numberOfData));
        myDB.close();
    }


    /**
     * A new adapter reads the nameList in place at that moment, and setting it on the ListView
     * redraws the list.
     */
    private void setListAdapter(){
        listAdapter = new MyListAdapter(this);
        listView.setAdapter(listAdapter);
    }

    private void setListListener(){
        listListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the zero-based row of nameList, and DetailInfo turns it into _id
                // position + 1.
                Intent intent = new Intent();
                intent.setClass(FirstTab.this, DetailInfo.class);

                Bundle bundle = new Bundle();
                bundle.putInt("Position", position);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        };

        listView.setOnItemClickListener(listListener);
    }

    /**
     * Returns false when there is no active network or it is not connected, and true otherwise.
     */
    static public boolean checkInternetConnection(Context ctx){
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni == null || !ni.isConnected())
            return false;

        return ni.isConnected();
    }

    /**
     * Both message codes end in the same list rebuild; only code 0 has a progress dialog to
     * dismiss.
     */
    private Handler handler = new Handler(){
          @Override
          public void handleMessage(Message msg) {
              super.handleMessage(msg);
              Log.i(tag, "msg what: " + String.valueOf(msg.what));

              switch (msg.what){
                  case 0://finish download data
                  {
                      progressDialog.dismiss();
                      break;
                  }
                  case 1: //have data
                  {
                      break;
                  }
              }

              myDB.open();
              cursor = myDB.getNameList();
              // Sized by the row count, then filled by stepping the cursor, which getNameList left
              // on the first row: county from column 1 goes to [i][0] and name from column 0 goes
              // to [i][1].
              nameList = new String[cursor.getCount()][];
              for (int i=0; i<cursor.getCount(); i++){
                  nameList[i] = new String[2];
                  nameList[i][0] = cursor.getString(1);
                  nameList[i][1] = cursor.getString(0);

                  cursor.moveToNext();
              }
              cursor.close();
              myDB.close();

              // The adapter and listener are set only after nameList is complete, because getCount
              // and getView read it directly.
              setListAdapter();
              setListListener();
          }
      };

    /**
     * Shows nameList, one list_item row per entry. The click listener uses only the position, so
     * getItem and getItemId are not needed for it.
     */
    class MyListAdapter extends BaseAdapter{

        LayoutInflater myInflater;

        public MyListAdapter(Context ctx){
            this.myInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return nameList.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A recycled view carries its ViewContainer as its tag, so findViewById runs only when a
         * row view is first inflated.
         */
        @Override
        public View getView(int i, View myView, ViewGroup viewGroup) {
            ViewContainer vc = new ViewContainer();
            Log.d(tag, "getView   " + String.valueOf(nameList.length));

            if (myView == null){
                myView = myInflater.inflate(R.layout.list_item, null);
                vc.county = (TextView) myView.findViewById(R.id.county);
                vc.name = (TextView)myView.findViewById(R.id.name);

                myView.setTag(vc);
            }
            else{
                vc = (ViewContainer) myView.getTag();
            }



            vc.county.setText(nameList[i][0]);
            vc.name.setText(nameList[i][1]);

            return myView;
        }

        /**
         * Holds the two TextViews of one row so that a recycled view doesn't look them up again.
         */
        class ViewContainer{
            TextView county;
            TextView name;
        }
    }

}
