/*
 * Shows one doctor's details: the list position from the Position extra becomes a popo2 _id,
 * DB.getOneInfo reads the joined row, its six columns fill six TextViews, and then the cursor and
 * database are closed.
 */
package tw.lorvirel.popofinder;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

public class DetailInfo extends Activity{
    TextView name, county, hospital, type, college, remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_info);
        findView();

        // The starting intent must carry an int extra named Position; FirstTab's click listener
        // supplies it.
        Bundle bundle = this.getIntent().getExtras();
        int position = bundle.getInt("Position");

        setInfo(position);
    }

    private void findView(){
        name = (TextView) this.findViewById(R.id.detail_name);
        county = (TextView) this.findViewById(R.id.detail_county);
        hospital = (TextView) this.findViewById(R.id.detail_hospital);
        type = (TextView) this.findViewById(R.id.detail_type);
        college = (TextView) this.findViewById(R.id.detail_college);
        remark = (TextView) this.findViewById(R.id.detail_remark);
    }

    public void setInfo(int position){
        DB myDB = new DB(this);
        myDB.open();
        // Row ids start at 1, list positions at 0
        Cursor myCursor =  myDB.getOneInfo(position + 1);

        // Column indexes follow getOneInfo's select list: name, county, H_name, type, college,
        // remark. A doctor with no matching hospital gets a null H_name, which the TextView shows
        // as empty.
        name.setText(myCursor.getString(0));
        county.setText(myCursor.getString(1));
        hospital.setText(myCursor.getString(2));
        type.setText(myCursor.getString(3));
        college.setText(myCursor.getString(4));
        remark.setText(myCursor.getString(5));
        myCursor.close();

        myDB.close();
    }

}
