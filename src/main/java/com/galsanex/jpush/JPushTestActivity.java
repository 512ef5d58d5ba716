/*
 * Shows the message list held by the bound XPJService and refreshes it when the service posts
 * MESSAGE_JPUSH_MESSAGE to this activity's handler. onCreate shows the stored push id and binds
 * the service. onServiceConnected keeps the service reference, registers mHandler with it and
 * fills the list. displayList builds a new adapter over the service's getMessageList, but only
 * while mBounded is true. The connection callbacks, the handler and onDestroy all share mBounded
 * and mServer, and onDestroy clears the handler before unbinding.
 */
package com.galsanex.jpush;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.XPJService;

public class JPushTestActivity extends Activity {
	private static final String TAG = "XiangPiJing.JPushTestActivity";
	/**
	 * The value of msg.what that the service sends to ask for a list refresh. mHandler ignores
	 * every other value.
	 */
	public static final int MESSAGE_JPUSH_MESSAGE = 0x0000;
	private ListView mainListView;
	private ArrayAdapter<String> listAdapter;
	private Context mContext = null; 
	private TextView mJpushID = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.activity_jpush_test);
		
		mJpushID = (TextView)findViewById(R.id.jpush_test_jpush_id);
		String jpushId = Account.getInstance().getJPushID();
		// A null or empty id leaves the label with the text from the layout.
		if(jpushId != null && !jpushId.equals(""))
			mJpushID.setText("JpushID: " + jpushId);
	    
		mainListView = (ListView) findViewById(R.id.mainListView);
		Intent it = new Intent(this,XPJService.class); 
		// BIND_AUTO_CREATE creates the service if it is not running. The list stays empty until
		// onServiceConnected calls displayList.
		bindService(it, mConnection,BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);	
	}
	
	@Override
	protected void onStop(){
		super.onStop();

	}

	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    // mBounded is false after onServiceDisconnected, when mServer is null, so this guard keeps
	    // setHandler off a null reference.
	    if(mBounded)
	    {
	    	mServer.setHandler(null);
	    	unbindService(mConnection); 
	    	mBounded = false;
	    }
	}
	
	/**
	 * This is true only between onServiceConnected and either onServiceDisconnected or onDestroy,
	 * and it guards every use of mServer.
	 */
	private boolean mBounded;  
    private XPJService mServer;  
    ServiceConnection mConnection = new ServiceConnection() {  
  
           @Override  
           public void onServiceDisconnected(ComponentName name) {  
                mBounded = false;  
                mServer = null;  
           }  
  
           @Override  
           public void onServiceConnected(ComponentName name, IBinder service) {  
                mBounded = true;  
                // The cast needs the service's onBind to return an XPJService.LocalBinder. Any
                // other binder type throws ClassCastException here.
                XPJService.LocalBinder mLocalBinder = (XPJService.LocalBinder)service;  
                mServer = mLocalBinder.getService();  
                // Registering the handler lets the service trigger displayList by posting
                // MESSAGE_JPUSH_MESSAGE.
                mServer.setHandler(mHandler);
                displayList();
           }  
 
    }; 
    
    private void displayList() 
    {          
    	if (mBounded)
    	{
    		// Each refresh replaces the adapter rather than notifying the old one, so the view
    		// always shows the list that getMessageList returns at that moment.
    		listAdapter = new ArrayAdapter<String>(mContext,R.layout.simplerow,mServer.getMessageList());    
    	    mainListView.setAdapter( listAdapter );
    	}
    }    
    
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_JPUSH_MESSAGE:
				displayList();
				break;
			}
		}
	};
}
