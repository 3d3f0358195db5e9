/*
 * Shows a user's recent blood pressure readings as a chart plus a text summary. Each onResume
 * starts a load on the application's thread pool and posts the outcome to handler as message 1001;
 * on success the handler re-runs UpdateAnalyse and reloads BloodPressureView. UpdateAnalyse reads
 * the shared application.newlyData.bloodpressureData JSON and the limits in application.config,
 * counts out-of-range readings and extremes over at most the first 30 entries, and writes a
 * summary with the abnormal count in red. Back asks for confirmation before calling
 * application.exit().
 */
package com.galsanix.lovebama.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.datainterface.WebServices;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.Logger;
import com.galsanix.lovebama.view.BloodPressureView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureActivity extends Activity {

    private BloodPressureView bpView;
    private TextView BloodPressure_scale1_tv;
    private TextView BloodPressure_scale2_tv;
    private TextView BloodPressure_scale3_tv;
    private TextView BloodPressure_scale4_tv;
    private ProgressDialog mProgressDialog;
    protected XatApplication application = null;
    
    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity;
     * handleMessage therefore runs where views may be touched, which is why the loader thread
     * posts here.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {// handle message
            super.handleMessage(msg);
            switch (msg.what) {
            // Sent only by loadBloodPressureData; the status strings must match exactly what that
            // method puts in the bundle.
            case 1001:
                String netStatus = msg.getData().getString("netStatus");
                if (netStatus != null) {
                    if (netStatus.equals("conneted")) {
                    	UpdateAnalyse();
                    	bpView.reloadView();
                    } else if (netStatus.equals("disconneted")) {
                        Toast.makeText(application,  application.getString(R.string.toast_netdisconnected), Toast.LENGTH_SHORT).show();
                    } else if (netStatus.equals("haveNoData")) {
                        Toast.makeText(application,  application.getString(R.string.toast_nobloodpressuredata), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for every 1001 message, whatever the status, including when the bundle has
                // no netStatus.
                mProgressDialog.dismiss();
                break;
            
            // Only shows a toast saying all data is already shown; nothing else changes.
            case 1006:
                Toast.makeText(application, "已是全部数据！", Toast.LENGTH_SHORT).show();
                break;		
            }
        }

    };
	private String customerId;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getAppTrafficList("准备加载血压：");
		setContentView(R.layout.bloodpressuredata);
		// Must come before firstLoad and initControls, since UpdateAnalyse reads
		// application.config and application.newlyData.
		application = ((XatApplication) this.getApplicationContext());
	    application.addActivity(this);
	    firstLoad();//页面第一次加载时运行
	    mProgressDialog = new ProgressDialog(this);
		this.initControls();
		CommonUtil.getAppTrafficList("血压加载完毕：");
	}
	/**
	 * 页面第一次加载时运行
	 */
	protected void firstLoad() {
		// Copies the static account id once at creation; later changes to WebServices.accountid
		// are not seen here.
		this.customerId = WebServices.accountid;
	}
	private void initControls() {
		// bpView must be set here, before onResume calls bpView.resumeData and before
		// UpdateAnalyse calls bpView.setValue.
		bpView = (BloodPressureView) findViewById(R.id.BloodPressureView);
		//计算条目数量及血压数据
		UpdateAnalyse();
	}
	
	/**
	 * Recomputes the summary from whatever data is currently cached; when bloodpressureData is
	 * null nothing is updated and the previous text stays.
	 */
	public void UpdateAnalyse() {
		
		int highMin=application.config.getBloodPressureHighMinLimit();
		int highMax= application.config.getBloodPressureHighMaxLimit();
		int lowMin= application.config.getBloodPressureLowMinLimit();
		int lowMax= application.config.getBloodPressureLowMaxLimit();
		int exceptioncount=0;		
		int exceptioncount1=0;
		//最近显示条目的最值
		int lowlowest1=0;
		int highlowest1=0;
		int lowhighest1=0;
		int highhighest1=0;
		DecimalFormat df = new DecimalFormat("#.##");
		TextView	txtBloodAnalyse = (TextView) findViewById(R.id.BloodPressure_analyse_tv);
		if(application.newlyData.bloodpressureData!=null){
			try {
				// Parses the string form of the cached data, so the scan works on its own array.
				JSONArray jsonArray = new JSONArray(application.newlyData.bloodpressureData.toString());
				Logger.e("jsonArray", jsonArray.toString());
				//全部数据的最值
				int lowlowest=lowMin;
				int lowhighest=lowMax;
				int highlowest=highMin;
				int highhighest=highMax;
				int shownumber;
				// Caps the summary window: 45 readings give 30, 12 give 12, an empty array gives
				// 0.
				if(jsonArray.length()>30){
					shownumber=30;
				}else{
					shownumber=jsonArray.length();
				}
				// Scans every reading; of these overall extremes only highhighest is used later,
				// as the chart's vertical maximum.
				for (int i=0;i<jsonArray.length();i++){
			            JSONObject inf = jsonArray.getJSONObject(i);
			            int lowPressure= inf.getInt("iDbp");  
			            int highPressure=inf.getInt("iSbp");
			            lowlowest1=lowMin;
			            highlowest1=highMin;
			            lowhighest1=lowMax;
			            highhighest1=highMax;
			            // Because of the else branch, a value that lowers the minimum is never
			            // also tested against the maximum.
			            if(lowPressure>=highMin&&lowPressure<=lowMin){
			            	if(highPressure<highMax||highPressure>lowMax){
			            		exceptioncount=exceptioncount+1;
			            	}
			            }else{
			            	exceptioncount=exceptioncount+1;
			            }
			            //低压最小值
			            if(lowPressure<lowlowest){
			            	lowlowest=lowPressure;
			            }else{
			            	//低压最大值	
			            	if(lowPressure>lowhighest){
			            		lowhighest=lowPressure;
				            }
			            }
			            //高压最小值
			            if(highPressure<highlowest){
			            	highlowest=highPressure;
			            }else{
			            	//高压最大值
			            	if(highPressure>highhighest){
			            		highhighest=highPressure;
			            	}
			            }
				}
				// A reading in the first shownumber entries is abnormal when either value leaves
				// its band: with diastolic limits 60–90 and systolic 90–140, 95/150 adds one and
				// 80/120 adds none.
				for(int i=0; i<shownumber; i++){
		            JSONObject inf = jsonArray.getJSONObject(i);
		            int lowPressure= inf.getInt("iDbp");
		            int highPressure=inf.getInt("iSbp");
		            if((lowPressure<lowMin||lowPressure>lowMax)||(highPressure<highMin||highPressure>highMax)){
		            	exceptioncount1=exceptioncount1+1;
		            }
		            //低压最小值
		            if(lowPressure<lowlowest1){
		            	lowlowest1=lowPressure;
		            }else{
		            	//低压最大值	
		            	if(lowPressure>lowhighest1){
		            		lowhighest1=lowPressure;
			            }
		            }
		            //高压最小值
		            if(highPressure<highlowest1){
		            	highlowest1=highPressure;
		            }else{
		            	//高压最大值
		            	if(highPressure>highhighest1){
		            		highhighest1=highPressure;
		            	}
		            }
				}
				// Double division: 6 abnormal of 30 gives 0.2, shown as "20%"; 1 of 3 shows
				// "33.33%" under the "#.##" pattern. With shownumber 0 the result is NaN rather
				// than an exception.
				double percent1=((double)exceptioncount1)/((double)shownumber);
                // Argument order must match the placeholders in R.string.bloodpressure_analyse:
                // count, abnormal count, percent, then systolic min, diastolic min, systolic max,
                // diastolic max.
                String Analyse_result  = String.format(getString(R.string.bloodpressure_analyse), shownumber,exceptioncount1,df.format(percent1 * 100)+"%",highlowest1,lowlowest1,highhighest1,lowhighest1);
                // Axis labels are rewritten only when the window's systolic peak exceeds 200;
                // otherwise the layout's labels remain.
                if (highhighest1 > 200) {
                    iniScaleTextView(highhighest1);
                }
                
                // The red span depends on the summary containing both ", 有" and "异常, "; s+3 skips
                // the three characters of the first marker, so only the text between them, the
                // abnormal count, turns red.
                int s = Analyse_result.indexOf(", 有");  
                int t = Analyse_result.indexOf("异常, ");
                SpannableStringBuilder style=new SpannableStringBuilder(Analyse_result);   
                style.setSpan(new ForegroundColorSpan(Color.RED),s+3,t,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
                txtBloodAnalyse.setText(style);       
				// The chart gets the whole array and the all-readings systolic peak, not the
				// 30-entry window's peak.
				bpView.setValue(jsonArray,highhighest);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground resumes the chart and starts a fresh load, so data is
		// refreshed on each resume.
		bpView.resumeData();
		loadBloodPressureData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Labels divide the peak into quarters with integer division: 220 gives 220, 165, 110 and 55.
	 */
	protected void iniScaleTextView(int highHigh){
    	BloodPressure_scale1_tv = (TextView)findViewById(R.id.BloodPressure_scale1_tv);
    	BloodPressure_scale2_tv = (TextView)findViewById(R.id.BloodPressure_scale2_tv);
    	BloodPressure_scale3_tv = (TextView)findViewById(R.id.BloodPressure_scale3_tv);
    	BloodPressure_scale4_tv = (TextView)findViewById(R.id.BloodPressure_scale4_tv);
   
    	BloodPressure_scale1_tv.setText(""+highHigh);
    	BloodPressure_scale2_tv.setText(""+highHigh*3/4);
    	BloodPressure_scale3_tv.setText(""+highHigh*2/4);
    	BloodPressure_scale4_tv.setText(""+highHigh*1/4);
    }
	/**
	 * 重写系统Back键
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only Back is handled; the dialog's positive button ends the whole application, and the
		// negative button does nothing.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this) .setTitle("退出后，你将收不到新的数据消息。确定要退出？")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					application.exit();
				}
			})
			.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		// Back is consumed here: it only shows the dialog and never finishes the activity by
		// itself. Other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}	
	/**
     * 获取血压记录（显示血压数据）
     */
    private void loadBloodPressureData() {
        // Loading runs off the UI thread; its outcome reaches the views only through handler.
        application.mainCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {                                    
                int bloodPressureNumber = application.config.getBloodPressureShowNumbers();
                // A false result becomes "disconneted"; otherwise the cached bloodpressureData
                // decides between "conneted" and "haveNoData".
                boolean result = application.newlyData.LoadNewlyBloodPressureData(bloodPressureNumber,application);
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                if (result == false) {
                    bundle.putString("netStatus", "disconneted");
                } else {
                    if (application.newlyData.bloodpressureData != null) {
                        try {
                            bundle.putString("netStatus", "conneted");
                            // The parsed array is not kept, and since the status is put first, a
                            // JSONException still reports "conneted".
                            JSONArray jsonArray = new JSONArray(application.newlyData.bloodpressureData.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //无血压数据
                        bundle.putString("netStatus", "haveNoData");
                    }
                }
                // 1001 is the code handleMessage switches on for load results.
                msg.what = 1001;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }
}
