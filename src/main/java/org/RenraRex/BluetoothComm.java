/*
 * Keeps a Bluetooth RFCOMM link to one bonded device picked by name, and moves bytes over it on
 * two background threads. init registers a broadcast receiver and starts a receive thread and a
 * send thread, which idle until their flag is 1. Start asks for the adapter to be enabled, and
 * repeated Timer calls then start discovery once it is on. When a bonded device with the wanted
 * name is found, a separate thread connects, gives both threads the socket streams and sets their
 * flags. Received bytes are parsed into packets and posted to the MessageHandler, while writeData
 * queues copies of outgoing bytes onto the send thread's looper.
 */
package org.RenraRex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothComm 
{
	//蓝牙名称
	String szName="ZEROUAV";
	
	/**
	 * Service record UUID used by both connection attempts.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public BluetoothAdapter adapter;
	public BluetoothSocket mmSocket=null;
	public BluetoothDevice mmDevice=null;	
	
	public RevThread revThread = null;	
	public SndThread sndThread = null;
	
	/**
	 * Counts Timer calls and is reset every time it reaches the 200 ms threshold.
	 */
	public int nTime=0;
	/**
	 * Is 1 while a discovery is still waiting for the adapter to be enabled, and is cleared once
	 * discovery is started.
	 */
	public int nStart=0;
	
	//初始化
	public void init(MessageHandler mHandler,Activity activity)
	{
		adapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		activity.registerReceiver(searchDevices, filter);
		revThread=new RevThread(mHandler);
		new Thread(revThread).start();		
		sndThread=new SndThread();
		new Thread(sndThread).start();
	}
	
	//定时器
	public void Timer()
	{
		nTime++;
		// Each call counts as 10 ms, so the 20th call gives 20*10=200 and reaches the threshold.
		if(nTime*10>=200)	//200ms
		{
			nTime=0;
			if(nStart==1)
			{				
				// If the adapter is still off, nStart stays 1 and the check repeats every 20
				// calls.
				if(adapter.isEnabled()==true)
				{
					adapter.startDiscovery();
					nStart=0;
				}
				
			}
		}
	}
	//开启无线
	public void Start()
	{
		nStart=1;
		// Clearing the flags makes both threads ignore any old stream until a new connection sets
		// them again.
		revThread.flag=0;
		sndThread.flag=0;
		if(adapter.isEnabled()==false)
		{
			adapter.enable();
		}
	}
	
	//关闭连接和蓝牙
	public void cancel()
	{
		revThread.flag=0;
		sndThread.flag=0;
		nStart=0;
		try
		{
			if(mmSocket!=null)
			{
				mmSocket.close();	
			}
			adapter.disable();
		}
		catch(IOException e){}
	}

	/**
	 * sndThread.handler exists only after the send thread has run Looper.prepare, so init must
	 * have run first. The bytes are copied so that changes the caller makes to its array later
	 * cannot alter a send that is still queued.
	 */
	public void writeData(byte[]data)//把数据交给发送线程发送
	{
		MsgPacket msgTmp = new MsgPacket();
		msgTmp.blockdata=new byte[data.length];
		for(int i=0;i<data.length;i++)
			msgTmp.blockdata[i]=data[i];
		Message msg = Message.obtain();
		msg.obj=msgTmp;
		sndThread.handler.sendMessage(msg);
		
	}

	private class RevThread implements Runnable
	{
		BluetoothSocket mSocket=null;
		BluetoothDevice mDevice=null;		
		InputStream mInStream = null;
		/**
		 * Written by Start, cancel and the connect thread, and read by this loop.
		 */
		int flag=0;//0:disable 1:enable		
		MessageHandler mHandler;
		public RevThread(MessageHandler handler)
		{
			mHandler=handler;
		}
		
		public void run() 
		{
			byte[] buffer = new byte[1024];  // buffer store for the stream
			int bytes; // bytes returned from read()
			MsgParser parser = new MsgParser();
			while (true) 
			{
				
				// With no connection, the loop polls every 10 ms instead of blocking on a stream.
				if(flag==0)
				{
					try
					{
						Thread.sleep(10);
					}
					catch(Exception e){}
					continue;
				}
				
				
				try 
				{
					// Read from the InputStream
					bytes = mInStream.read(buffer);
					parser.AddTail(buffer, bytes);
					// One read can hold several frames. parseflag 10 means a full frame, 9 means
					// keep parsing, and anything else means the parser needs more bytes.
					while(true)
					{
						// each frame gets its own packet: the handler reads it later, on the main thread
						MsgPacket msgPkt = new MsgPacket();
						parser.Parse(msgPkt);
						if(msgPkt.parseflag==10)
						{
							
							// Each frame is tagged with a fixed address and CommApBase.AP_PORT,
							// and posted with what 5000.
							msgPkt.ip="192.168.1.254";
							msgPkt.port=CommApBase.AP_PORT;
							Message msg = Message.obtain();
							msg.obj= msgPkt;
							msg.what = 5000;
							mHandler.sendMessage(msg);							
							
						}
						else if(msgPkt.parseflag==9)
						{
							// 继续解析
						}
						else
						{
							break;
						}
					}
					
				} catch (IOException e) 
				{
					// The link dropped: reading stops until a new connection sets the flag again.
					flag=0;
				}
			}
		}
	}

	private class SndThread implements Runnable
	{
		public Handler handler;
		OutputStream mOutStream = null;
		int flag=0;//0:disable 1:enable		
		public void run() 
		{
			// Binds the handler to this thread, so writes run here one at a time in queue order.
			Looper.prepare();
			handler = new Handler()
			{
				@Override
                public void handleMessage(Message msg)
				{
					MsgPacket msgTmp = (MsgPacket)msg.obj;	
					// Messages that arrive with no connection are dropped, not kept for later.
					if(flag!=0)
					{
						try 
						{
						    mOutStream.write(msgTmp.blockdata);
						}
						catch (IOException e) 
						{
						}
				    }
				}
			};
			Looper.loop();			
		}
	}
    
	public BroadcastReceiver searchDevices = new BroadcastReceiver() 
	{
	    public void onReceive(Context context, Intent intent) 
	    {
	        String action = intent.getAction();
	        Bundle b = intent.getExtras();
	        b.keySet().toArray();
	        
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) 
	        {
	        	
	        	
	        	
	            BluetoothDevice device = null;
	            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Only devices already bonded are considered, and unpaired devices are ignored.
	            if(device.getBondState() !=BluetoothDevice.BOND_NONE)
	            {            	
	            	
	            	if(device.getBondState()==BluetoothDevice.BOND_BONDED)
	                {
	                	String scanName=device.getName();
	                	// A device whose name is not known yet cannot be the named one.
	                	if(scanName==null) return;
	                	// Names are compared without regard to case.
	                	String str1=scanName.toUpperCase();
	                	String str2=szName.toUpperCase();
	                	
	                	if(str1.equals(str2)==true)
	                	{
	                		mmDevice=device;
	                		
	                		//已配对，启动连接蓝牙设备的线程
	                		new Thread()
		                    {
		        				public void run()
		        				{
		        					
		        					try
		        					{
		        						// Discovery is cancelled twice, 100 ms apart, before the
		        						// connect.
		        						adapter.cancelDiscovery();
		        						Thread.sleep(100);
		        						adapter.cancelDiscovery();
		        						try
		                        		{
		                        			mmSocket=mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
		                        			mmSocket.connect();
		        							
		                        			// Streams are set before the flags, so neither thread
		                        			// sees flag 1 with a null stream.
		                        			revThread.mInStream=mmSocket.getInputStream();
		                        			sndThread.mOutStream=mmSocket.getOutputStream();
		                        			revThread.flag=1;
		                        			sndThread.flag=1;
		                        		}
		        						catch(IOException e)
		        						{
		        							//第一次连接失败，再试一次
		        		                    try 
		        		                    {
		        		                    	// The one retry builds a new socket. If it also
		        		                    	// fails, the streams and flags are reset to the
		        		                    	// disconnected state.
		        		                    	mmSocket=mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
		        		                    	mmSocket.connect();
		        		                    	
		        		                    	
		        		                    	revThread.mInStream=mmSocket.getInputStream();
		        		                    	sndThread.mOutStream=mmSocket.getOutputStream();
		        		                    	revThread.flag=1;
		        		                    	sndThread.flag=1;
		        		                    } catch (IOException e2) 
		        		                    {	
		        		                    	
		        		                    	mmSocket=null;
		        		                    	
		        		                    	revThread.mInStream=null;
		        		                    	sndThread.mOutStream=null;
		        		                    	revThread.flag=0;
		        		                    	sndThread.flag=0;
		        		                    }
		        						}
		        					}
		            				catch(Exception e){}
		            				
		        				}
		        			}.start();
	                	}
	                }
	                
	            }
	        }
	        else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) 
	        {
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Bond state changes are received but lead to no action in any case.
	            switch (device.getBondState()) 
	            {
	            case BluetoothDevice.BOND_BONDING:
	                //配对中
	            	break;
	            case BluetoothDevice.BOND_BONDED:
	                //配对结束 
	            	break;
	            case BluetoothDevice.BOND_NONE:
	            	break;
	            default:
	            	break;
	            }     
	        } 
	    }
	};
}
