package tw.lorvirel.popofinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

// --------------------- Update TAB ---------------------------
public class ThirdTab extends Activity {    
	TextView text;
	DB myDB;
	ProgressDialog progressDialog;
	
	// 0: doctor data done, go on with hospitals; 1: all done
	private Handler handler = new Handler() {
	    // Runs on the thread that created this handler, the UI thread, because the field is set
	    // when the activity is built; dialogs and toasts are only touched here.
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);	        
	        // Each message ends the phase whose dialog is showing, so it is dismissed before the
	        // next phase opens its own. onDestroy has closed it already when the screen is gone,
	        // and then no next dialog may open.
	        if (!progressDialog.isShowing()) return;
	        progressDialog.dismiss();	        
	        switch (msg.what) 
	        {
                case 0:
                	// Hospitals start only after the doctor download thread has finished, so the
                	// two phases never overlap.
                	updateData();
                    break;
                case 1:
                	Toast.makeText(ThirdTab.this, "更新完成", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
	        }
	    }
	};

	@Override    
	protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	    text = (TextView)findViewById(R.id.test);
	    myDB = new DB(ThirdTab.this);
	}
	
	/**** Database control => open/close onResume/Pause *****/
	@Override
	protected void onResume(){
	    super.onResume();
	    myDB.open();
	}
	@Override
	protected void onPause(){
		super.onPause();
		myDB.close();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (progressDialog != null) progressDialog.dismiss();
	}
	
	public void updateData(View v){
		if (FirstTab.checkInternetConnection(this)){
			progressDialog = ProgressDialog.show(ThirdTab.this, "更新醫生資訊", "Please wait...");
			
			// Download runs off the UI thread; only the handler message reports completion.
			new Thread(){
			@Override            		
				public void run() {
					downloadPopo(); // download POPO & insert to SQL
					handler.sendEmptyMessage(0);
				}
			}.start();
	        
			        		
		}
		else{
			new AlertDialog.Builder(ThirdTab.this)   
			.setTitle("警告")   
			.setMessage("尚未連上網路\n請檢查手機的網路狀態")   
			.setPositiveButton("確認", new DialogInterface.OnClickListener(){
		        	public void onClick(DialogInterface dialog, int which) {   
		        	}   
			}).show();
		}
	}
	
	public void updateData(){		
		progressDialog = ProgressDialog.show(ThirdTab.this, "更新醫院資訊", "Please wait...");		
		new Thread(){
		@Override           		
			public void run() {
				downloadHos(); // download hospitals & insert to SQL
				handler.sendEmptyMessage(1);
			}
		}.start();	        
		
	}
	
	// Each download opens its own connection, which onPause closing myDB leaves alone.
	public void downloadPopo(){
		DB popoDB = new DB(ThirdTab.this).open();
		popoDB.downloadPopo("http://data.example/popo_data/popo.xls"); // download POPO & replace in SQL
		popoDB.close();
	}
	
	public void downloadHos(){
		DB hosDB = new DB(ThirdTab.this).open();
		hosDB.downloadHospital("http://data.example/popo_data/hospital.xls"); // download hospitals & replace in SQL
		hosDB.close();
	}

}
