/*
 * Shows a list of ad groups in a ListView, first from local data and then from a remote copy.
 * loadAdJson runs on a worker thread. It takes the JSON text saved under the "ad_main" preference
 * or, if there is none, reads the bundled asset adJson.json and saves it there. It then posts
 * message 0 to handler, which parses the text into List<List<Advertisement>>, builds an
 * AdListAdapter and only then calls fetchRemoteAdJson. The remote fetch downloads the text, saves
 * it if it differs from cachedAdJson and parses cleanly, and posts message 2, which swaps the new
 * data into the existing adapter.
 */
package com.jalveza.yiqisi2107;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveza.yiqisi2107.adapter.AdListAdapter;
import com.jalveza.yiqisi2107.game.RunOtherApk;
import com.jalveza.yiqisi2107.parser.Advertisement;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vee.easyplay.service.EasyPlayService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MainTab1Activity extends Activity{
	
	private Context context; 
	 
 	private ListView adListView; 
 	/**
 	 * Text of the ad list last loaded from preferences or the asset; fetchRemoteAdJson compares
 	 * each download against it, so a download equal to what is shown changes nothing.
 	 */
 	private String cachedAdJson = "";
 	/**
 	 * Receives the remote download one line at a time, with the lines joined without separators.
 	 */
 	private String remoteAdJson ="" ;
	
 	private Gson gson;
	/**
	 * Stays null until handler receives message 0 or 2; case 2 reuses it when present and builds
	 * one otherwise.
	 */
	private AdListAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lay1);
	    
	    context = this;
	    
	    adListView = (ListView) findViewById(R.id.ad_listview);   		    
       	    
	    gson = new Gson();
    	// Returns at once; the list is filled later, when the worker thread's message reaches
    	// handler.
    	loadAdJson();
    	
    	 TextView tvFlash = (TextView) findViewById(R.id.tv_flash);
    	  // The "setmain" flag defaults to false, which hides the text; when it is set, tapping
    	  // the text opens RunOtherApk.
    	  if (PrefsUtil.getBoolean(context, "setmain", false)) {
    		  tvFlash.setVisibility(View.VISIBLE); 
    		  tvFlash.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        Intent intent = new Intent(context,RunOtherApk.class);
                        startActivity(intent);
                    	
                    }
                });
    	  } else {
    		  tvFlash.setVisibility(View.GONE); 
    	  }

	}

	
	
    /** 读取本地广告json列表 */
    void loadAdJson() {
		// Preference and asset reads run off the main thread; results travel back through handler
		// because views may only be touched on the main thread.
		new Thread() {
			public void run() {
				
				String json_config = PrefsUtil.getString(context, "ad_main", "");
				// An empty string is the "nothing cached" default, so any non-empty saved value is
				// used as is and the asset is skipped.
				if (json_config.length() > 0) {
					cachedAdJson = json_config;
					
					Message msg  = new Message();
	        		msg.what = 0;
	        		msg.obj = cachedAdJson;
	        		
		        	handler.sendMessage(msg);
				} else {
				
				  try {
                	// 打开GB2312编码的文本文件
                	InputStream is = getAssets().open("adJson.json");
                	// The asset is decoded as GB2312 and its lines are joined without newlines,
                	// which leaves the JSON meaning unchanged because newlines are only whitespace
                	// there.
                	InputStreamReader isr = new InputStreamReader(is,"GB2312"); 
                	BufferedReader br = new BufferedReader(isr); 
                	String line = null; 
                	while ((line = br.readLine()) != null) { 
                	    cachedAdJson += line;      
                	}
                	
                	isr.close();
                	
                	
                	// The asset text is saved and shown only when non-empty; an empty asset sends
                	// no message, so the list stays blank and no remote fetch starts.
                	if (cachedAdJson != null && cachedAdJson.length() > 0) {
                		
                		//保存json配置
        				PrefsUtil.putString(context, "ad_main", cachedAdJson);
        				
                		Message msg  = new Message();
		        		msg.what = 0;
		        		msg.obj = cachedAdJson;
			        	handler.sendMessage(msg);
                	}
                	
                	
                  } catch (Exception e) {
                	e.printStackTrace();
                	  // Any failure, such as a missing asset or a read error, sends message 1, so
                	  // handler checks preferences once more or goes to the network.
                	  handler.sendEmptyMessage(1);
                  }
				}
            }
            
        }.start();
		
    }

    /** 取远程 广告json列表 */
	void fetchRemoteAdJson() {
		new Thread() {
			public void run()  {
				HttpURLConnection conn = null;
						InputStream is = null;
						InputStreamReader isr = null;
						BufferedReader br = null;
						try {
            						
            			// The address comes from EasyPlayService; when it is null the thread
            			// returns without sending any message, and the current list stays.
            			String configUrl = EasyPlayService.getEasyPlayService().getLayoutAddress(); // 获取广告json地址
						
            			if (configUrl == null) {
            				return;
            			}
            			
            			URL url = new URL(configUrl);
            			conn = (HttpURLConnection) url.openConnection();
            			//读BufferedReader Http请求的输入流 
            			is = conn.getInputStream();  		
                        
            			isr = new InputStreamReader(is,"GB2312"); 
	               	    br = new BufferedReader(isr); 
	               	    String line = null; 
	               	    while ((line = br.readLine()) != null) { 
	               	    	remoteAdJson += line;      
	               	    }
	               	 
	               	    isr.close();
	               	    
	               	    
	               	 // Text identical to cachedAdJson needs no work. For example, if the server
	               	 // returns exactly the bundled asset, nothing is saved and the adapter is left
	               	 // alone.
	               	 if (remoteAdJson != null && !remoteAdJson.equals(cachedAdJson)) {
	               		 
	               		// A download that differs from the cache but is empty is neither saved nor
	               		// shown.
	               		if (remoteAdJson.length() > 0) {
							// Parsed here first: text that is no ad list, such as an error page,
							// throws into the catch below and is neither saved nor shown.
							gson.fromJson(remoteAdJson, new TypeToken<List<List<Advertisement>>>(){}.getType());
							//保存config
							PrefsUtil.putString(context, "ad_main", remoteAdJson);
							
							Message msg  = new Message();
			        		msg.what = 2;
			        		msg.obj = remoteAdJson;
				        	handler.sendMessage(msg);
	               		}
	               	} else {
	               		handler.sendEmptyMessage(3);
	               	}
						} catch (Exception e) {
							e.printStackTrace();
		                	 handler.sendEmptyMessage(3);
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}

					
			}
		}.start();
	}
	
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI thread
	 * and may touch adListView.
	 */
	private Handler handler = new Handler()
	{
	        public void handleMessage(Message msg)
	        {
		        	switch (msg.what)
		        	{
		        	 	// Local data is shown first; the remote check starts only after that, so
		        	 	// the screen is never empty while the network is slow.
		        	 	case 0:
		        	 		 
		        	 		String data = (String)msg.obj;
		        	 		Type type = new TypeToken<List<List<Advertisement>>>(){}.getType();	
		        	 		
		        	 		List<List<Advertisement>> adJson = gson.fromJson(data, type);		        	 		
		        	 		
		        	 		adapter = new AdListAdapter(context, adJson, adListView);
		        	 		adListView.setAdapter(adapter);
		        	 		
		        	 	      //取远程广告json文件
		        		    fetchRemoteAdJson();
		        	 		break;
		        	 	// Reached after the asset read failed. A value saved meanwhile is shown
		        	 	// through case 0; otherwise the remote copy is fetched directly.
		        	 	case 1: 
		        	 		//从缓存中读广告json，没有则取远程广告json文件
		        	 		 String json_ad = PrefsUtil.getString(context, "ad_main", "");         	            
	   			          if (json_ad.length() > 0) {         	            	       	        	    	         	            
	   			        	cachedAdJson = json_ad;
	   			        	handler.sendEmptyMessage(0);
	   			          } else {  
	   			        	fetchRemoteAdJson();
	   			          }
	   			         break;
	   			         
	   			       // Remote data replaces the rows in place when an adapter exists. When case
	   			       // 1 went straight to the network, no adapter exists yet and one is created
	   			       // here.
	   			       case 2:
	   			    	
	   			    	String rdata = (String)msg.obj;
	 	        	 		Type rstype = new TypeToken<List<List<Advertisement>>>(){}.getType();	
	 	        	 		
	 	        	 		List<List<Advertisement>> radJson = gson.fromJson(rdata, rstype);
	 	        	 		
	 	        	 		if (adapter != null) {
	 	        	 			adapter.setData(radJson);
	 	        	 			adapter.notifyDataSetChanged();
	 	        	 		} else {
	 	        	 			adapter = new AdListAdapter(context, radJson, adListView);
	 	        	 			adListView.setAdapter(adapter);
	 	        	 		} 
		        	 
	        		   break;  
		        	}
	        	
	        }
	};
}
