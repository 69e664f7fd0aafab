/*
 * Builds and drives three modal dialogs for an aircraft controller link: a function-limit viewer,
 * an editor for 32 custom values in four groups of eight, and a six-step setup wizard. Each
 * builder inflates a layout, stores its child views in this object's public fields, and wires
 * buttons that send commands or parameter frames through uiMmvc.commAp. Incoming packets are
 * applied by FunctionLimit and PURDefine, which write into those same fields, so the matching
 * dialog must be built first and its flag (Gongnengxianzhi or ZiDingYi) must be 1. The wizard's
 * step lives in XiangDao, which here only NextXiangdao increments.
 */
package org.DalsaZa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.RenraRex.MsgPacket;

/**
 * Holds view references and per-dialog flags shared between the dialog builders and the packet
 * handlers; each view field is valid only after the builder that fills it has run, and rebuilding
 * a dialog repoints the fields at the new views.
 */
public class UIdlg {
	
	/**
	 * Set by buildDialogCanshu to the dialog it returns, so that dialog's return button can
	 * dismiss it.
	 */
	public Dialog dialogcanshu;
	/**
	 * Read by the wizard's return button and by NextXiangdao after the last step to dismiss the
	 * wizard; buildDialogXiangDao does not assign it, so the dialog it returns must be stored here
	 * before either of those runs.
	 */
	public Dialog dialogXiangDao;
	/**
	 * Supplies the activity for inflating layouts, the commAp link for sending, the setup-tab
	 * inputs read by the wizard, the window size nWW/nHH and ShowHint.
	 */
	public UImvc uiMmvc;
	
	/**
	 * Package-private; only the mvc reference is captured, and no views exist until a build method
	 * runs.
	 */
	UIdlg(UImvc mvc)
	{
		this.uiMmvc = mvc;
	}
	
	/**
	 * Returns the function-limit dialog without showing it. The szTitleA argument is ignored; the
	 * title is always the fixed string below.
	 */
	public Dialog buildDialogFunction(String szTitleA)
	{
		String szTitle = "Function Limit";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(uiMmvc.activity);
		
		View DialogView = LayoutInflater.from(uiMmvc.activity).inflate(R.layout.function, null);

		// Function0 is fetched and hidden here, yet FunctionLimit still colours and fills it like
		// the other lines.
		TextViewFunction0=(TextView)DialogView.findViewById(R.id.TextViewFunction0);
		this.TextViewFunction0.setVisibility(View.GONE);
		TextViewFunction1=(TextView)DialogView.findViewById(R.id.TextViewFunction1);
		TextViewFunction2=(TextView)DialogView.findViewById(R.id.TextViewFunction2);
		TextViewFunction3=(TextView)DialogView.findViewById(R.id.TextViewFunction3);
		TextViewFunction4=(TextView)DialogView.findViewById(R.id.TextViewFunction4);
		TextViewFunction5=(TextView)DialogView.findViewById(R.id.TextViewFunction5);
		TextViewFunction6=(TextView)DialogView.findViewById(R.id.TextViewFunction6);
		TextViewFunction7=(TextView)DialogView.findViewById(R.id.TextViewFunction7);
		TextViewFunction8=(TextView)DialogView.findViewById(R.id.TextViewFunction8);
		TextViewFunction9=(TextView)DialogView.findViewById(R.id.TextViewFunction9);
		TextViewFunction10=(TextView)DialogView.findViewById(R.id.TextViewFunction10);
		
		// Asks the device for its function-limit state with command byte 0x8F; the reply reaches
		// these views only through FunctionLimit while Gongnengxianzhi is 1.
		Button ButtonFunction = (Button) DialogView.findViewById(R.id.getFunction);
		ButtonFunction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				uiMmvc.commAp.SendDataCodecmd((byte)0x8F);
			}
		});
		
		builder.setTitle(szTitle);
		builder.setView(DialogView);
		// OK and cancel both clear Gongnengxianzhi, after which FunctionLimit ignores further
		// packets; AlertDialog dismisses itself on either button.
		builder.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Gongnengxianzhi = 0;
					}
				});
		builder.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Gongnengxianzhi = 0;
						}
				});
		// Consuming SEARCH and BACK, together with setCancelable(false), means the dialog closes
		// only through its own buttons.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
		builder.setCancelable(false);
		AlertDialog dlg = builder.create();
		return dlg;
	}
	
	/**
	 * Does nothing unless Gongnengxianzhi is 1 and buildDialogFunction has filled the
	 * TextViewFunction fields. blockdata[4] drives Function0 and blockdata[5] to blockdata[14]
	 * drive Function1 to Function10 in order; a nonzero entry means disabled. Indexes up to 14 are
	 * read, so the packet's block must hold at least 15 entries.
	 */
	public void FunctionLimit(MsgPacket mpk)
	{
		if(Gongnengxianzhi==1)//Gongnengxianzhi==1
		{
			//show Function Limit
			this.TextViewFunction1.setTextColor(0xFF008800);
			// Every line is first reset to green with its Enable text, so a line disabled by an
			// earlier packet turns back when a new packet reports zero for it.
			this.TextViewFunction2.setTextColor(0xFF008800);
			this.TextViewFunction3.setTextColor(0xFF008800);
			this.TextViewFunction4.setTextColor(0xFF008800);
			this.TextViewFunction5.setTextColor(0xFF008800);
			this.TextViewFunction6.setTextColor(0xFF008800);
			this.TextViewFunction7.setTextColor(0xFF008800);
			this.TextViewFunction8.setTextColor(0xFF008800);
			this.TextViewFunction9.setTextColor(0xFF008800);
			this.TextViewFunction10.setTextColor(0xFF008800);
			this.TextViewFunction0.setTextColor(0xFF008800);
			String s1;
			s1 = "waypoints unlimited-Enable";
			TextViewFunction1.setText(s1);
			s1 = "FTP 30m above-Enable";
			TextViewFunction2.setText(s1);
			s1 = "FTP 20s unlimited-Enable";
			TextViewFunction3.setText(s1);
			s1 = "target lock 10s- Enable";
			TextViewFunction4.setText(s1);
			s1 = "target lock radius  -Enable";
			TextViewFunction5.setText(s1);
			s1 = "altitude 80m unlimited-Enable";
			TextViewFunction6.setText(s1);
			s1 = "current sensor-Enable";
			TextViewFunction7.setText(s1);
			s1 = "velocity unlimited-Enable";
			TextViewFunction8.setText(s1);
			s1 = "Extend1-Enable";
			TextViewFunction9.setText(s1);
			s1 = "Extend2-Enable";
			TextViewFunction10.setText(s1);
			s1 = "All-Enable";
			TextViewFunction0.setText(s1);
			// 4、All；5、waypoints unlimited；6、FTP 30m above；7、FTP 20s unlimited；8、target lock 10s；9、target lock radius；10、altitude 80m unlimited；11、current sensor；12、velocity unlimited；13、Extend1；14、Extend2
			if(mpk.blockdata[2+2]!=0)
			{
				// Example: blockdata[4] = 1 shows All-Disable in red, while every other line keeps
				// its green Enable text unless its own entry is nonzero.
				s1 = "All-Disable";
				TextViewFunction0.setText(s1);
				this.TextViewFunction0.setTextColor(Color.RED);
			}
			if(mpk.blockdata[3+2]!=0)
			{
				s1 = "waypoints unlimited-Disable";
				this.TextViewFunction1.setText(s1);
				this.TextViewFunction1.setTextColor(Color.RED);
			}
			if(mpk.blockdata[4+2]!=0)
			{
				s1 = "FTP 30m above-Disable";
				this.TextViewFunction2.setText(s1);
				this.TextViewFunction2.setTextColor(Color.RED);
			}
			if(mpk.blockdata[5+2]!=0)
			{
				s1 = "FTP 20s unlimited-Disable";
				this.TextViewFunction3.setText(s1);
				this.TextViewFunction3.setTextColor(Color.RED);
			}
			if(mpk.blockdata[6+2]!=0)
			{
				s1 = "target lock 10s -Disable";
				this.TextViewFunction4.setText(s1);
				this.TextViewFunction4.setTextColor(Color.RED);
			}
			if(mpk.blockdata[7+2]!=0)
			{
				s1 = "target lock radius -Disable";
				this.TextViewFunction5.setText(s1);
				this.TextViewFunction5.setTextColor(Color.RED);
			}
			if(mpk.blockdata[8+2]!=0)
			{
				s1 = "altitude 80m unlimited-Disable";
				this.TextViewFunction6.setText(s1);
				this.TextViewFunction6.setTextColor(Color.RED);
			}
			if(mpk.blockdata[9+2]!=0)
			{
				s1 = "current sensor-Disable";
				this.TextViewFunction7.setText(s1);
				this.TextViewFunction7.setTextColor(Color.RED);
			}
			if(mpk.blockdata[10+2]!=0)
			{
				s1 = "velocity unlimited-Disable";
				this.TextViewFunction8.setText(s1);
				this.TextViewFunction8.setTextColor(Color.RED);
			}
			if(mpk.blockdata[11+2]!=0)
			{
				s1 = "Extend1-Disable";
				this.TextViewFunction9.setText(s1);
				this.TextViewFunction9.setTextColor(Color.RED);
			}
			if(mpk.blockdata[12+2]!=0)
			{
				s1 = "Extend2-Disable";
				this.TextViewFunction10.setText(s1);
				this.TextViewFunction10.setTextColor(Color.RED);
			}
			//Version
			this.TextViewFunction9.setTextColor(0xFF008800);
			// The version text overwrites Function9, the Extend1 line, in green whatever
			// blockdata[13] said above. It is chosen from blockdata[5] then blockdata[13]: 0 at
			// [5] gives Professional, else 0 at [13] gives Enhanced, else Standard, so one branch
			// always runs. Example: [5] = 1 and [13] = 0 give Version-Enhanced.
			if(mpk.blockdata[3+2]==0)
			{
				s1 = "Version-Professional";
				this.TextViewFunction9.setText(s1);
			}
			else if(mpk.blockdata[11+2]==0)
			{
				s1 = "Version-Enhanced";
				this.TextViewFunction9.setText(s1);
			}
			else if(mpk.blockdata[11+2]!=0)
			{
				s1 = "Version-Standard";
				this.TextViewFunction9.setText(s1);
			}
		}
	}
	
	/**
	 * Builds, shows and stores the custom-value dialog, returning it already on screen. szTitleA
	 * is unused and no title is set. The 32 EditText fields it fills are what PURDefine writes
	 * into and what the send button reads.
	 */
	public Dialog buildDialogCanshu(String szTitleA)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(uiMmvc.activity);
		
		View DialogView = LayoutInflater.from(uiMmvc.activity).inflate(R.layout.canshu, null);

		// These fields come from DialogView, the view installed later with setContentView, not
		// from the copy handed to the builder.
		this.EditTextTHRM1 = (EditText) DialogView.findViewById(R.id.EditTextTHRM1);
		this.EditTextTHRM2 = (EditText) DialogView.findViewById(R.id.EditTextTHRM2);
		this.EditTextTHRM3 = (EditText) DialogView.findViewById(R.id.EditTextTHRM3);
		this.EditTextTHRM4 = (EditText) DialogView.findViewById(R.id.EditTextTHRM4);
		this.EditTextTHRM5 = (EditText) DialogView.findViewById(R.id.EditTextTHRM5);
		this.EditTextTHRM6 = (EditText) DialogView.findViewById(R.id.EditTextTHRM6);
		this.EditTextTHRM7 = (EditText) DialogView.findViewById(R.id.EditTextTHRM7);
		this.EditTextTHRM8 = (EditText) DialogView.findViewById(R.id.EditTextTHRM8);
		this.EditTextHXM1 = (EditText) DialogView.findViewById(R.id.EditTextHXM1);
		this.EditTextHXM2 = (EditText) DialogView.findViewById(R.id.EditTextHXM2);
		this.EditTextHXM3 = (EditText) DialogView.findViewById(R.id.EditTextHXM3);
		this.EditTextHXM4 = (EditText) DialogView.findViewById(R.id.EditTextHXM4);
		this.EditTextHXM5 = (EditText) DialogView.findViewById(R.id.EditTextHXM5);
		this.EditTextHXM6 = (EditText) DialogView.findViewById(R.id.EditTextHXM6);
		this.EditTextHXM7 = (EditText) DialogView.findViewById(R.id.EditTextHXM7);
		this.EditTextHXM8 = (EditText) DialogView.findViewById(R.id.EditTextHXM8);
		this.EditTextPITCHM1 = (EditText) DialogView.findViewById(R.id.EditTextPITCHM1);
		this.EditTextPITCHM2 = (EditText) DialogView.findViewById(R.id.EditTextPITCHM2);
		this.EditTextPITCHM3 = (EditText) DialogView.findViewById(R.id.EditTextPITCHM3);
		this.EditTextPITCHM4 = (EditText) DialogView.findViewById(R.id.EditTextPITCHM4);
		this.EditTextPITCHM5 = (EditText) DialogView.findViewById(R.id.EditTextPITCHM5);
		this.EditTextPITCHM6 = (EditText) DialogView.findViewById(R.id.EditTextPITCHM6);
		this.EditTextPITCHM7 = (EditText) DialogView.findViewById(R.id.EditTextPITCHM7);
		this.EditTextPITCHM8 = (EditText) DialogView.findViewById(R.id.EditTextPITCHM8);
		this.EditTextROLLM1 = (EditText) DialogView.findViewById(R.id.EditTextROLLM1);
		this.EditTextROLLM2 = (EditText) DialogView.findViewById(R.id.EditTextROLLM2);
		this.EditTextROLLM3 = (EditText) DialogView.findViewById(R.id.EditTextROLLM3);
		this.EditTextROLLM4 = (EditText) DialogView.findViewById(R.id.EditTextROLLM4);
		this.EditTextROLLM5 = (EditText) DialogView.findViewById(R.id.EditTextROLLM5);
		this.EditTextROLLM6 = (EditText) DialogView.findViewById(R.id.EditTextROLLM6);
		this.EditTextROLLM7 = (EditText) DialogView.findViewById(R.id.EditTextROLLM7);
		this.EditTextROLLM8 = (EditText) DialogView.findViewById(R.id.EditTextROLLM8);
			
		// Clears ZiDingYi before dismissing, so PURDefine stops writing into the views of a closed
		// dialog.
		final Button ButtonReturn = (Button) DialogView.findViewById(R.id.returnCanshu);
		ButtonReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				ZiDingYi = 0;
				dialogcanshu.dismiss();
			}
		});
		// Command byte 0x8E requests the stored values; the reply is shown through PURDefine while
		// ZiDingYi is 1.
		final Button ButtongetCanshu = (Button) DialogView.findViewById(R.id.getCanshu);
		ButtongetCanshu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				uiMmvc.commAp.SendDataCodecmd((byte)0x8E);
			}
		});
		Button ButtonsendCanshu = (Button) DialogView.findViewById(R.id.sendCanshu);
		ButtonsendCanshu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// One 16-byte buffer is reused for all four groups: bytes 0 to 7 hold the group's
				// eight fields and bytes 8 to 15 repeat them.
				byte buf[] = new byte[16];
				int n;
				// parseInt throws on an empty or non-numeric field: then no group is sent and a
				// hint says so.
				try {
				n=Integer.parseInt(EditTextTHRM1.getText().toString());
				// Adding 256 to a negative entry leaves the byte cast unchanged: -1 becomes 255
				// and both cast to 0xFF. Entries above 255 keep only their low 8 bits, so 300 is
				// sent as 44.
				if(n<0) n+=256;
				buf[0]=(byte)n;
				n=Integer.parseInt(EditTextTHRM2.getText().toString());
				if(n<0) n+=256;
				buf[1]=(byte)n;
				n=Integer.parseInt(EditTextTHRM3.getText().toString());
				if(n<0) n+=256;
				buf[2]=(byte)n;
				n=Integer.parseInt(EditTextTHRM4.getText().toString());
				if(n<0) n+=256;
				buf[3]=(byte)n;
				n=Integer.parseInt(EditTextTHRM5.getText().toString());
				if(n<0) n+=256;
				buf[4]=(byte)n;
				n=Integer.parseInt(EditTextTHRM6.getText().toString());
				if(n<0) n+=256;
				buf[5]=(byte)n;
				n=Integer.parseInt(EditTextTHRM7.getText().toString());
				if(n<0) n+=256;
				buf[6]=(byte)n;
				n=Integer.parseInt(EditTextTHRM8.getText().toString());
				if(n<0) n+=256;
				buf[7]=(byte)n;
				int i;//拷贝
				// Duplicates the group into the second half; entries 10 to 17 give a frame of 10
				// to 17 followed by 10 to 17 again.
				for(i=0;i<8;i++) buf[8+i]=buf[i];
				// Each group goes out as its own frame: 0x8A THR, 0x8B HX, 0x8C PITCH, 0x8D ROLL,
				// in that order, once all four have parsed.
				byte thr[]=buf.clone();
				n=Integer.parseInt(EditTextHXM1.getText().toString());
				if(n<0) n+=256;
				buf[0]=(byte)n;
				n=Integer.parseInt(EditTextHXM2.getText().toString());
				if(n<0) n+=256;
				buf[1]=(byte)n;
				n=Integer.parseInt(EditTextHXM3.getText().toString());
				if(n<0) n+=256;
				buf[2]=(byte)n;
				n=Integer.parseInt(EditTextHXM4.getText().toString());
				if(n<0) n+=256;
				buf[3]=(byte)n;
				n=Integer.parseInt(EditTextHXM5.getText().toString());
				if(n<0) n+=256;
				buf[4]=(byte)n;
				n=Integer.parseInt(EditTextHXM6.getText().toString());
				if(n<0) n+=256;
				buf[5]=(byte)n;
				n=Integer.parseInt(EditTextHXM7.getText().toString());
				if(n<0) n+=256;
				buf[6]=(byte)n;
				n=Integer.parseInt(EditTextHXM8.getText().toString());
				if(n<0) n+=256;
				buf[7]=(byte)n;
				for(i=0;i<8;i++) buf[8+i]=buf[i];
				// Cloning is needed because buf is overwritten by the next group; without the
				// copies all four sends would carry the ROLL values.
				byte hx[]=buf.clone();
				n=Integer.parseInt(EditTextPITCHM1.getText().toString());
				if(n<0) n+=256;
				buf[0]=(byte)n;
				n=Integer.parseInt(EditTextPITCHM2.getText().toString());
				if(n<0) n+=256;
				buf[1]=(byte)n;
				n=Integer.parseInt(EditTextPITCHM3.getText().toString());
				if(n<0) n+=256;
				buf[2]=(byte)n;
				n=Integer.parseInt(EditTextPITCHM4.getText().toString());
				if(n<0) n+=256;
				buf[3]=(byte)n;
				n=Integer.parseInt(EditTextPITCHM5.getText().toString());
				if(n<0) n+=256;
				buf[4]=(byte)n;
				n=Integer.parseInt(EditTextPITCHM6.getText().toString());
				if(n<0) n+=256;
				buf[5]=(byte)n;
				n=Integer.parseInt(EditTextPITCHM7.getText().toString());
				if(n<0) n+=256;
				buf[6]=(byte)n;
				n=Integer.parseInt(EditTextPITCHM8.getText().toString());
				if(n<0) n+=256;
				buf[7]=(byte)n;
				for(i=0;i<8;i++) buf[8+i]=buf[i];
				byte pitch[]=buf.clone();
				n=Integer.parseInt(EditTextROLLM1.getText().toString());
				if(n<0) n+=256;
				buf[0]=(byte)n;
				n=Integer.parseInt(EditTextROLLM2.getText().toString());
				if(n<0) n+=256;
				buf[1]=(byte)n;
				n=Integer.parseInt(EditTextROLLM3.getText().toString());
				if(n<0) n+=256;
				buf[2]=(byte)n;
				n=Integer.parseInt(EditTextROLLM4.getText().toString());
				if(n<0) n+=256;
				buf[3]=(byte)n;
				n=Integer.parseInt(EditTextROLLM5.getText().toString());
				if(n<0) n+=256;
				buf[4]=(byte)n;
				n=Integer.parseInt(EditTextROLLM6.getText().toString());
				if(n<0) n+=256;
				buf[5]=(byte)n;
				n=Integer.parseInt(EditTextROLLM7.getText().toString());
				if(n<0) n+=256;
				buf[6]=(byte)n;
				n=Integer.parseInt(EditTextROLLM8.getText().toString());
				if(n<0) n+=256;
				buf[7]=(byte)n;
				for(i=0;i<8;i++) buf[8+i]=buf[i];
				uiMmvc.commAp.SendDataParaZiDingYi((byte)0x8A,thr);
				uiMmvc.commAp.SendDataParaZiDingYi((byte)0x8B,hx);
				uiMmvc.commAp.SendDataParaZiDingYi((byte)0x8C,pitch);
				// ROLL goes out as buf itself, since no later group overwrites it.
				uiMmvc.commAp.SendDataParaZiDingYi((byte)0x8D,buf);
				} catch (NumberFormatException e) {
					uiMmvc.ShowHint(R.string.toast_notanumber);
				}
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
		builder.setCancelable(false);
		
		
		// A second, separate inflation of the same layout is given to the builder; its views are
		// never bound to fields, and setContentView below replaces it with DialogView.
		View DialogView1 = LayoutInflater.from(uiMmvc.activity).inflate(R.layout.canshu, null);
		builder.setView(DialogView1);
		
		AlertDialog dialog = builder.create();
		dialog.show();//先show出来，对话框的长和宽才出来
		
		// Setting the attributes after show overrides the size the dialog measured for itself,
		// pinning it to the screen area given by uiMmvc.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;//设置调节窗口的x
		lp.y = 64;//设置调节窗口的y
		lp.width = uiMmvc.nWW;//设置宽度
		lp.height = uiMmvc.nHH;//设置高度
		lp.alpha = 1.0f;//设置窗口的透明度
		dialogWindow.setAttributes(lp);
		
		// Must follow show: the content swapped in here is DialogView, whose children the EditText
		// fields and button listeners refer to.
		dialog.setContentView(DialogView);
		dialogcanshu = dialog;
		return dialog;
	}

	/**
	 * Fills the 32 custom fields from blockdata[4] to blockdata[35] in the order THR 1-8, HX 1-8,
	 * PITCH 1-8, ROLL 1-8, so blockdata[12] lands in HXM1 and blockdata[35] in ROLLM8. Runs only
	 * while ZiDingYi is 1, needs buildDialogCanshu to have filled the fields, and needs the block
	 * to hold at least 36 entries.
	 */
	public void PURDefine(MsgPacket mpk)
	{
		if(this.ZiDingYi==1)
		{
			String s1;
			s1=String.valueOf(mpk.blockdata[0+4]);
			this.EditTextTHRM1.setText(s1);
			s1=String.valueOf(mpk.blockdata[1+4]);
			this.EditTextTHRM2.setText(s1);
			s1=String.valueOf(mpk.blockdata[2+4]);
			this.EditTextTHRM3.setText(s1);
			s1=String.valueOf(mpk.blockdata[3+4]);
			this.EditTextTHRM4.setText(s1);
			s1=String.valueOf(mpk.blockdata[4+4]);
			this.EditTextTHRM5.setText(s1);
			s1=String.valueOf(mpk.blockdata[5+4]);
			this.EditTextTHRM6.setText(s1);
			s1=String.valueOf(mpk.blockdata[6+4]);
			this.EditTextTHRM7.setText(s1);
			s1=String.valueOf(mpk.blockdata[7+4]);
			this.EditTextTHRM8.setText(s1);
			s1=String.valueOf(mpk.blockdata[8+4]);
			this.EditTextHXM1.setText(s1);
			s1=String.valueOf(mpk.blockdata[9+4]);
			this.EditTextHXM2.setText(s1);
			s1=String.valueOf(mpk.blockdata[10+4]);
			this.EditTextHXM3.setText(s1);
			s1=String.valueOf(mpk.blockdata[11+4]);
			this.EditTextHXM4.setText(s1);
			s1=String.valueOf(mpk.blockdata[12+4]);
			this.EditTextHXM5.setText(s1);
			s1=String.valueOf(mpk.blockdata[13+4]);
			this.EditTextHXM6.setText(s1);
			s1=String.valueOf(mpk.blockdata[14+4]);
			this.EditTextHXM7.setText(s1);
			s1=String.valueOf(mpk.blockdata[15+4]);
			this.EditTextHXM8.setText(s1);
			s1=String.valueOf(mpk.blockdata[16+4]);
			this.EditTextPITCHM1.setText(s1);
			s1=String.valueOf(mpk.blockdata[17+4]);
			this.EditTextPITCHM2.setText(s1);
			s1=String.valueOf(mpk.blockdata[18+4]);
			this.EditTextPITCHM3.setText(s1);
			s1=String.valueOf(mpk.blockdata[19+4]);
			this.EditTextPITCHM4.setText(s1);
			s1=String.valueOf(mpk.blockdata[20+4]);
			this.EditTextPITCHM5.setText(s1);
			s1=String.valueOf(mpk.blockdata[21+4]);
			this.EditTextPITCHM6.setText(s1);
			s1=String.valueOf(mpk.blockdata[22+4]);
			this.EditTextPITCHM7.setText(s1);
			s1=String.valueOf(mpk.blockdata[23+4]);
			this.EditTextPITCHM8.setText(s1);
			s1=String.valueOf(mpk.blockdata[24+4]);
			this.EditTextROLLM1.setText(s1);
			s1=String.valueOf(mpk.blockdata[25+4]);
			this.EditTextROLLM2.setText(s1);
			s1=String.valueOf(mpk.blockdata[26+4]);
			this.EditTextROLLM3.setText(s1);
			s1=String.valueOf(mpk.blockdata[27+4]);
			this.EditTextROLLM4.setText(s1);
			s1=String.valueOf(mpk.blockdata[28+4]);
			this.EditTextROLLM5.setText(s1);
			s1=String.valueOf(mpk.blockdata[29+4]);
			this.EditTextROLLM6.setText(s1);
			s1=String.valueOf(mpk.blockdata[30+4]);
			this.EditTextROLLM7.setText(s1);
			s1=String.valueOf(mpk.blockdata[31+4]);
			this.EditTextROLLM8.setText(s1);
		}
	}
	
	/**
	 * Builds and shows the setup wizard, resetting the step counter to 10 with every step widget
	 * hidden and Next and Skip disabled; the first NextXiangdao call moves it to step 11. szTitleA
	 * is unused and the returned dialog is not stored in dialogXiangDao here.
	 */
	public Dialog buildDialogXiangDao(String szTitleA)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(uiMmvc.activity);
		View DialogView = LayoutInflater.from(uiMmvc.activity).inflate(R.layout.xiangdao, null);

		this.TextViewXiangDao = (TextView)DialogView.findViewById(R.id.TextViewXiangDao);
		// Makes the instruction text scrollable, since the step texts run long.
		this.TextViewXiangDao.setMovementMethod(ScrollingMovementMethod.getInstance());
		this.TextViewXiangDao.setBackgroundColor(Color.GRAY);
		this.TextViewXiangDao.setTextColor(Color.BLACK);
		
		this.TextViewManXiangDao = (TextView)DialogView.findViewById(R.id.TextViewManXiangDao);
		this.TextViewMRudderXiangDao = (TextView)DialogView.findViewById(R.id.TextViewMRudderXiangDao);
		this.TextViewMALIXiangDao = (TextView)DialogView.findViewById(R.id.TextViewMALIXiangDao);
		this.TextViewMELEXiangDao = (TextView)DialogView.findViewById(R.id.TextViewMELEXiangDao);
		this.TextViewMTHRXiangDao = (TextView)DialogView.findViewById(R.id.TextViewMTHRXiangDao);
		this.TextViewMRudder1XiangDao = (TextView)DialogView.findViewById(R.id.TextViewMRudder1XiangDao);
		this.TextViewMALI1XiangDao = (TextView)DialogView.findViewById(R.id.TextViewMALI1XiangDao);
		this.TextViewMELE1XiangDao = (TextView)DialogView.findViewById(R.id.TextViewMELE1XiangDao);
		this.TextViewMTHR1XiangDao = (TextView)DialogView.findViewById(R.id.TextViewMTHR1XiangDao);
		this.EditTextPlanTypeXiangDao = (EditText) DialogView.findViewById(R.id.EditTextPlanTypeXiangDao);
		this.EditTextCellXiangDao = (EditText) DialogView.findViewById(R.id.EditTextCellXiangDao);
		this.EditTextCiXiangDao = (EditText) DialogView.findViewById(R.id.EditTextCiXiangDao);
		this.TextViewPlanTypeXiangDao = (TextView)DialogView.findViewById(R.id.TextViewPlanTypeXiangDao);
		this.TextViewCellXiangDao = (TextView)DialogView.findViewById(R.id.TextViewCellXiangDao);
		this.TextViewCiXiangDao = (TextView)DialogView.findViewById(R.id.TextViewCiXiangDao);
		this.ButtonFunXiangDao = (Button)DialogView.findViewById(R.id.FunXiangDao);
		this.ButtonNextXiangDao = (Button)DialogView.findViewById(R.id.NextXiangDao);
		this.ButtonSkipXiangDao = (Button)DialogView.findViewById(R.id.SkipXiangDao);
		this.ButtonGet4XiangDao = (Button)DialogView.findViewById(R.id.Get4XiangDao);
		this.ButtonSend4XiangDao = (Button)DialogView.findViewById(R.id.Send4XiangDao);
		this.TextViewMTHRXiangDao13 = (TextView)DialogView.findViewById(R.id.TextViewMTHRXiangDao13);
		this.TextViewMTHR1XiangDao13 = (TextView)DialogView.findViewById(R.id.TextViewMTHR1XiangDao13);
		this.ButtonFunXiangDao13 = (Button)DialogView.findViewById(R.id.FunXiangDao13);

		// All step-specific views start hidden; NextXiangdao shows the subset each step needs.
		this.TextViewMTHRXiangDao13.setVisibility(View.GONE);
		this.TextViewMTHR1XiangDao13.setVisibility(View.GONE);
		this.ButtonFunXiangDao13.setVisibility(View.GONE);
		this.ButtonGet4XiangDao.setVisibility(View.GONE);
		this.ButtonSend4XiangDao.setVisibility(View.GONE);
		this.ButtonNextXiangDao.setEnabled(false);
		this.ButtonSkipXiangDao.setEnabled(false);
		this.TextViewManXiangDao.setVisibility(View.GONE);
		this.TextViewMRudderXiangDao.setVisibility(View.GONE);
		this.TextViewMALIXiangDao.setVisibility(View.GONE);
		this.TextViewMELEXiangDao.setVisibility(View.GONE);
		this.TextViewMTHRXiangDao.setVisibility(View.GONE);
		this.TextViewMRudder1XiangDao.setVisibility(View.GONE);
		this.TextViewMALI1XiangDao.setVisibility(View.GONE);
		this.TextViewMELE1XiangDao.setVisibility(View.GONE);
		this.TextViewMTHR1XiangDao.setVisibility(View.GONE);
		this.EditTextPlanTypeXiangDao.setVisibility(View.GONE);
		this.EditTextCellXiangDao.setVisibility(View.GONE);
		this.EditTextCiXiangDao.setVisibility(View.GONE);
		this.TextViewPlanTypeXiangDao.setVisibility(View.GONE);
		this.TextViewCellXiangDao.setVisibility(View.GONE);
		this.TextViewCiXiangDao.setVisibility(View.GONE);
		this.ButtonFunXiangDao.setVisibility(View.GONE);
		// Ten sits one below the first step; each NextXiangdao call adds one before choosing what
		// to show.
		XiangDao=10;

		// Get, shown at step 14, requests parameters with SendDataGetpar and unlocks Next without
		// waiting for any reply.
		this.ButtonGet4XiangDao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				uiMmvc.commAp.SendDataGetpar();
				ButtonNextXiangDao.setEnabled(true);
			}
		});
		this.ButtonSend4XiangDao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Next is enabled before any parsing, so it stays enabled even when a field fails
				// to parse and nothing is sent.
				ButtonNextXiangDao.setEnabled(true);
				// Builds the 20-byte parameter frame mostly from uiMmvc's setup-tab inputs, with
				// three values taken from this wizard: the cell entry in byte 6, the Ci value as
				// byte 8 and the plan type as byte 9.
				byte buf[] = new byte[20];
				int n,n1,n2,n3;
				int i=0;
				// Every parse here throws on empty or non-numeric text: nothing is sent then, and a
				// hint says so. The byte cast keeps only the low 8 bits.
				try {
				n=Integer.parseInt(uiMmvc.EditTextZiTaiP.getText().toString());
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextZiTaiI.getText().toString());
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextZiTaiD.getText().toString());
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextYoumenP.getText().toString());
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextXuanzhuanP.getText().toString());
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextXuanzhuanD.getText().toString());
				buf[i]=(byte)n;i++;
				// Byte 6 packs the spinnerYoumenMinGan position from bit 5, the
				// spinnerYoumenKaiGuan position at bit 4 and the low 4 bits of the cell entry.
				// Example: positions 1 and 1 with cell 6 give 32 + 16 + 6 = 54; the byte cast
				// drops anything above bit 7.
				n1=uiMmvc.spinnerYoumenMinGan.getSelectedItemPosition();
				n1=n1<<5;
				n2=uiMmvc.spinnerYoumenKaiGuan.getSelectedItemPosition();
				n2=n2<<4;
				n=Integer.parseInt(EditTextCellXiangDao.getText().toString());
				n3=n&0x0F;
				n=n1+n2+n3;
				buf[i]=(byte)n;i++;
				// Byte 7 is the low 4 bits of EditTextKongzhi plus the spinnerControl position in
				// the high nibble; entry 3 with position 2 gives 3 + 32 = 35.
				n2=Integer.parseInt(uiMmvc.EditTextKongzhi.getText().toString());
				n2=n2&0x0F;
				n3=uiMmvc.spinnerControl.getSelectedItemPosition();
				n3=n3<<4;
				n=n2+n3;
				buf[i]=(byte)n;i++;
				float f=Float.parseFloat(EditTextCiXiangDao.getText().toString());
				// As on the setup tab: within ±10 in tenths, truncated (3.75 becomes 37); beyond, 100
				// plus the whole value (15 becomes 115, -12 becomes -112).
				n=Math.abs(f)<=10?(int)(10*f):(int)(f>0?100+f:f-100);
				buf[i]=(byte)n;i++;
				// The plan type is sent as entered; the step 14 text lists 0 to 5 as the styles.
				buf[i]=(byte)Integer.parseInt(EditTextPlanTypeXiangDao.getText().toString());i++;
				n=Integer.parseInt(uiMmvc.EditTextFuyangP.getText().toString());
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextFuyangD.getText().toString());
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextYunTaiHenggun.getText().toString());
				// The two YunTai entries may be negative; -5 becomes 251 and is sent as 0xFB, the
				// same byte the plain cast would give.
				if(n<0) n+=256;
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextYunTaiFuyang.getText().toString());
				if(n<0) n+=256;
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextFuyangI.getText().toString());
				buf[i]=(byte)n;i++;
				// throttle max: spinner position mapped to a raw byte value
				n1=uiMmvc.spinnerYoumenMax.getSelectedItemPosition();
				// Positions 0 to 4 map to 90, 120, 150, 200 and 255; position 5 is the custom speed
				// in 1/25 m/s, as on the setup tab.
				n=90;
				// Positions beyond 5 fall through to the preset 90.
				if(n1==0) n=90;
				if(n1==1) n=0x78;
				if(n1==2) n=0x96;
				if(n1==3) n=0xC8;
				if(n1==4) n=0xff;
				// Example: a custom entry of 4.0 gives 100. The float product is truncated, and
				// entries above 10.2 exceed 255 and are cut to their low 8 bits by the cast.
				if(n1==5) n=(int)(Float.parseFloat(uiMmvc.EditTextMaxSpeedDefine.getText().toString())*25);
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextSuduP.getText().toString());
				buf[i]=(byte)n;i++;
				n=Integer.parseInt(uiMmvc.EditTextSuduI.getText().toString());
				buf[i]=(byte)n;i++;
				// Byte 18 adds four spinner positions at bits 0, 2, 4 and 6:
				// spinnerYaokongFangshi, spinnerVoltAlert, spinnerDiantiao and spinnerDuojiPinlv.
				// Example: positions 1, 2, 1 and 1 give 1 + 8 + 16 + 64 = 89.
				n=uiMmvc.spinnerYaokongFangshi.getSelectedItemPosition();
				n1=uiMmvc.spinnerVoltAlert.getSelectedItemPosition();
				n1=n1<<2;
				n2=uiMmvc.spinnerDiantiao.getSelectedItemPosition();
				n2=n2<<4;
				n3=uiMmvc.spinnerDuojiPinlv.getSelectedItemPosition();
				n3=n3<<6;
				n=n1+n2+n3+n;
				// Bytes 18 and 19 are written by fixed index; i is still advanced so that it ends
				// at 20, the frame length.
				buf[18]=(byte)n;
				i++;
				// Byte 19 is the Vertical field, as on the setup tab.
				n=Integer.parseInt(uiMmvc.EditTextChuixiang.getText().toString());
				buf[19]=(byte)n;
				i++;
				uiMmvc.commAp.SendDataPara(buf);//send to copter
				} catch (NumberFormatException e) {
					uiMmvc.ShowHint(R.string.toast_notanumber);
				}
			}
		});

		// Step 13's own button sends 0x79 when its label reads Quit Setup and 0x78 otherwise;
		// NextXiangdao labels it Init Setup, so the first press sends 0x78. It never enables Next
		// itself, while Skip stays enabled at step 13.
		this.ButtonFunXiangDao13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(XiangDao == 13)
				{
					if(ButtonFunXiangDao13.getText().toString().equals("Quit Setup"))
					{
						uiMmvc.commAp.SendDataCodecmd((byte)0x79);//Quit
					}
					else
					{
						uiMmvc.commAp.SendDataCodecmd((byte)0x78);//Enter
					}
				}
			}
		});
		// The shared step button acts on XiangDao: step 11 asks for confirmation, step 13 sends a
		// command chosen by the label, and every other step simply unlocks Next.
		this.ButtonFunXiangDao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Step 11 opens a confirmation dialog tagged with dlgFlagConfirm 0x75 instead of
				// enabling Next directly.
				if(XiangDao == 11)
				{
					uiMmvc.dlgFlagConfirm = 0x75;
					Dialog dlg = uiMmvc.buildDialogConfirm("Channle Alignment?");
					dlg.show();
				}
				else if(XiangDao == 12)
				{
					ButtonNextXiangDao.setEnabled(true);
				}
				else if(XiangDao == 13)
				{
					// At step 13 NextXiangdao hides this button in favour of ButtonFunXiangDao13,
					// and only the quit branch here also enables Next.
					if(ButtonFunXiangDao.getText().toString().equals("Quit Setup"))
					{
						uiMmvc.commAp.SendDataCodecmd((byte)0x79);//Quit
						ButtonNextXiangDao.setEnabled(true);
					}
					else
					{
						uiMmvc.commAp.SendDataCodecmd((byte)0x78);//Enter
					}
				}
				else if(XiangDao == 14)
				{
					ButtonNextXiangDao.setEnabled(true);
				}
				else if(XiangDao == 15)
				{
					ButtonNextXiangDao.setEnabled(true);
				}
				else
				{
					ButtonNextXiangDao.setEnabled(true);
				}
			}
		});
		// Next and Skip run the same action; they differ only in when each one is enabled.
		this.ButtonNextXiangDao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				NextXiangdao();
			}
		});
		this.ButtonSkipXiangDao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				NextXiangdao();
			}
		});
		Button ButtonreturnXiangDao = (Button) DialogView.findViewById(R.id.returnXiangDao);
		ButtonreturnXiangDao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Clears the step before closing; buildDialogXiangDao sets it back to 10 on the
				// next build.
				XiangDao = 0;
				dialogXiangDao.dismiss();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
		builder.setCancelable(false);
		
		
		// The builder is given an inflation of the canshu layout; setContentView below swaps in
		// the wizard view, so only DialogView is ever bound to fields.
		View DialogView1 = LayoutInflater.from(uiMmvc.activity).inflate(R.layout.canshu, null);
		builder.setView(DialogView1);
		
		AlertDialog dialog = builder.create();
		dialog.show();//先show出来，对话框的长和宽才出来
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;//设置调节窗口的x
		lp.y = 64;//设置调节窗口的y
		lp.width = uiMmvc.nWW;//设置宽度
		lp.height = uiMmvc.nHH;//设置高度
		lp.alpha = 1.0f;//设置窗口的透明度
		dialogWindow.setAttributes(lp);
		
		// Installs the wizard view after show; the fields and listeners set above all belong to
		// this view.
		dialog.setContentView(DialogView);
		
		return dialog;
	}


	/**
	 * Adds one to XiangDao, then hides every step widget, disables Next and Skip and clears the
	 * text before showing the set for the new step, so nothing carries over from the previous
	 * step. Steps 11 to 16 each have a branch; any other value, including 17 after the last step,
	 * dismisses through dialogXiangDao, which must already be set.
	 */
	private void NextXiangdao() {
		XiangDao = XiangDao + 1;
		this.TextViewManXiangDao.setVisibility(View.GONE);
		this.TextViewMRudderXiangDao.setVisibility(View.GONE);
		this.TextViewMALIXiangDao.setVisibility(View.GONE);
		this.TextViewMELEXiangDao.setVisibility(View.GONE);
		this.TextViewMTHRXiangDao.setVisibility(View.GONE);
		this.TextViewMRudder1XiangDao.setVisibility(View.GONE);
		this.TextViewMALI1XiangDao.setVisibility(View.GONE);
		this.TextViewMELE1XiangDao.setVisibility(View.GONE);
		this.TextViewMTHR1XiangDao.setVisibility(View.GONE);
		this.ButtonFunXiangDao.setVisibility(View.GONE);
		this.EditTextPlanTypeXiangDao.setVisibility(View.GONE);
		this.EditTextCellXiangDao.setVisibility(View.GONE);
		this.EditTextCiXiangDao.setVisibility(View.GONE);
		this.TextViewPlanTypeXiangDao.setVisibility(View.GONE);
		this.TextViewCellXiangDao.setVisibility(View.GONE);
		this.TextViewCiXiangDao.setVisibility(View.GONE);
		this.ButtonGet4XiangDao.setVisibility(View.GONE);
		this.ButtonSend4XiangDao.setVisibility(View.GONE);
		this.TextViewMTHRXiangDao13.setVisibility(View.GONE);
		this.TextViewMTHR1XiangDao13.setVisibility(View.GONE);
		this.ButtonFunXiangDao13.setVisibility(View.GONE);
		this.ButtonNextXiangDao.setEnabled(false);
		this.ButtonSkipXiangDao.setEnabled(false);
		String s1;
		s1 = "";
		this.TextViewXiangDao.setText(s1);

		// Step 11 shows the eight channel views and enables Skip; Next stays disabled, and the
		// function button at this step opens a confirmation instead of enabling it.
		if (XiangDao == 11)
		{
			this.TextViewMRudderXiangDao.setVisibility(View.VISIBLE);
			this.TextViewMALIXiangDao.setVisibility(View.VISIBLE);
			this.TextViewMELEXiangDao.setVisibility(View.VISIBLE);
			this.TextViewMTHRXiangDao.setVisibility(View.VISIBLE);
			this.TextViewMRudder1XiangDao.setVisibility(View.VISIBLE);
			this.TextViewMALI1XiangDao.setVisibility(View.VISIBLE);
			this.TextViewMELE1XiangDao.setVisibility(View.VISIBLE);
			this.TextViewMTHR1XiangDao.setVisibility(View.VISIBLE);
			this.ButtonSkipXiangDao.setEnabled(true);
			s1 = "Channel Alignment";
			this.ButtonFunXiangDao.setText(s1);
			this.ButtonFunXiangDao.setVisibility(View.VISIBLE);
			s1 = "Step 1: Channel Alignment.\n        Please press the button \"Channel Alignment\" and confirm it, and then push/pull all pole positions of the RC Tx to the maximum/minimum or the leftmost/rightmost within 5 seconds. After 5 seconds the AP will finish the auto-collection. Please confirm whether the manual operation and real RC operation displayed in \"Data Interface\" keep coincidency when moving any operating level, can operate next step only after confirming they're coincident.\n\n\n";
			this.TextViewXiangDao.setText(s1);
		}
		else if (XiangDao == 12)
		{
			// Step 12 labels the function button Checked; pressing it enables Next.
			s1 = "Step 2:Check CH5/CH6 channel, set F/S.\n        Please carefully confirm whether the CH5/CH6 channel is correct: check whether the flight status bar on GCS data interface is switched to \"Manual\" \"Circle position\" \"Auto waypoint circling\" and \"Back Landing\" when moving CH5 / CH6.\n        Set the F/S of RC Tx as: CH5=position 3, CH6=position 3, THR is near the middle position, and check whether the flight status is \"Back Landing\" by powering off the RC Tx.\n\n\n";
			this.TextViewXiangDao.setText(s1);
			s1 = "Flight Mode: ";
			this.TextViewManXiangDao.setText(s1);
			this.TextViewManXiangDao.setVisibility(View.VISIBLE);
			s1 = "Checked";
			this.ButtonFunXiangDao.setText(s1);
			this.ButtonFunXiangDao.setVisibility(View.VISIBLE);
			this.ButtonSkipXiangDao.setEnabled(true);
		}
		else if (XiangDao == 13)
		{
			// Step 13 uses ButtonFunXiangDao13 and the two views ending in 13 instead of the
			// shared function button, which stays hidden.
			s1 = "Step 3:ESC stroke calibration.\n       Please get into the settings first (Flight status displays \"Settings\", break the pole as V-shaped to open THR insurance and push the THR pole position to the maximum within 5 seconds, power on the ESC after completing above operation. Pull the THR pole back to the Minimum after a prompt sound from ESC. After completing teh ESC stroke calibration please exit the settings, and can get into next step. \n\n\n";
			this.TextViewXiangDao.setText(s1);
			s1 = "Flight Mode: ";
			this.TextViewManXiangDao.setText(s1);
			this.TextViewManXiangDao.setVisibility(View.VISIBLE);
			s1 = "Init Setup";
			this.ButtonFunXiangDao13.setText(s1);
			this.ButtonFunXiangDao13.setVisibility(View.VISIBLE);
			this.ButtonSkipXiangDao.setEnabled(true);
			this.TextViewMTHR1XiangDao13.setVisibility(View.VISIBLE);
			this.TextViewMTHRXiangDao13.setVisibility(View.VISIBLE);
		}
		else if (XiangDao == 14)
		{
			// Step 14 shows the plan type, cell and Ci inputs that Send reads, along with Get and
			// Send; either of those buttons enables Next.
			s1 = "Step 4:Set craft styles and parameters.\n       Please read the user manual carefully, fill in correct parameters and recheck it. Push the THR after breaking the pole, check whether the mixing control method is correct after starting the motors.\n        Craft Styles tips:\n 0:Quad-Rotor Cross  1:Quad-Rotor X   \n 2:Hex-Rotor Cross   3:Hex-Rotor X  \n 4:Octo-Rotor Cross  5:Octo-Rotor X  \n\n\n";
			this.TextViewXiangDao.setText(s1);
			this.EditTextPlanTypeXiangDao.setVisibility(View.VISIBLE);
			this.EditTextCellXiangDao.setVisibility(View.VISIBLE);
			this.EditTextCiXiangDao.setVisibility(View.VISIBLE);
			this.TextViewPlanTypeXiangDao.setVisibility(View.VISIBLE);
			this.TextViewCellXiangDao.setVisibility(View.VISIBLE);
			this.TextViewCiXiangDao.setVisibility(View.VISIBLE);
			this.ButtonGet4XiangDao.setVisibility(View.VISIBLE);
			this.ButtonSend4XiangDao.setVisibility(View.VISIBLE);
			this.ButtonSkipXiangDao.setEnabled(true);
		}
		else if (XiangDao == 15)
		{
			// Step 15 mirrors step 12 with an attitude label; pressing Checked enables Next.
			s1 = "Step 5:Check the installing directions of IMU/GPS.\n        (1)Please check the installing directions of IMU/GPS, noted the wire connection direction of IMU is to back, GPS' is to front, please check carefully the arrowhead of the glued paper is to the head of craft.\n        (2)Please confirm whether the attitude angle display and real attitude are keeping coincident.\n\n\n";
			this.TextViewXiangDao.setText(s1);
			s1 = "Attitude Angle: ";
			this.TextViewManXiangDao.setText(s1);
			this.TextViewManXiangDao.setVisibility(View.VISIBLE);
			s1 = "Checked";
			this.ButtonFunXiangDao.setText(s1);
			this.ButtonFunXiangDao.setVisibility(View.VISIBLE);
			this.ButtonSkipXiangDao.setEnabled(true);
		}
		else if (XiangDao == 16)
		{
			// Step 16 enables Next at once, so the next press reaches 17 and closes the wizard.
			// The maxLines change applies to TextViewManXiangDao, which is hidden at this step.
			this.TextViewManXiangDao.setMaxLines(20);
			s1 = "Tips:Still need to pay attention to the below items although have finished the operations as the installation guide.\n        (1)Push THR to the minimum before takeoff, move the elevator/aileron and check whether the mixing control style is correct.\n         (2)Test fly by manual carefully, observe whether the vibration coefficient and shaking coefficient are within 10.\n         (3)Complete magnetic calibration in outdoor space with no magnetic interference.\n\n\n";
			this.TextViewXiangDao.setText(s1);
			this.ButtonNextXiangDao.setEnabled(true);
			this.ButtonSkipXiangDao.setEnabled(true);
		}
		else
		{
			// Any value outside 11 to 16 closes the wizard; XiangDao keeps that value until the
			// next build or a press of return.
			dialogXiangDao.dismiss();
		}
	}
	
	/**
	 * Returns a copy of input with full-width characters made half-width: U+3000 (12288) becomes
	 * an ordinary space (32), and U+FF01 to U+FF5E (65281 to 65374) drop by 65248 to ASCII 33 to
	 * 126, so 65313 becomes 65, the letter A. Other characters, including the bounds 65280 and
	 * 65375, are unchanged. A null input throws, since toCharArray is called on it directly.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i< c.length; i++) {
	    	if (c[i] == 12288) {
	    		c[i] = (char) 32; continue;
	    	}
	    	if(c[i]>65280&&c[i]<65375)
	    		c[i] = (char) (c[i] - 65248);
			}
	   	return new String(c);
	}

	// data 	//
	public int XiangDao = 0,Gongnengxianzhi =0,ZiDingYi =0;
	
	// views 	//
	public TextView TextViewXiangDao;
	
	
	/**
	 * Label used at steps 12 and 15 for the Flight Mode and Attitude Angle lines.
	 */
	public TextView TextViewManXiangDao;
	/**
	 * Step 11's channel views; the plain four and the four ending in 1 are shown together and
	 * hidden again by the next step change.
	 */
	public TextView TextViewMRudderXiangDao;
	public TextView TextViewMALIXiangDao;
	public TextView TextViewMELEXiangDao;
	public TextView TextViewMTHRXiangDao;
	public TextView TextViewMRudder1XiangDao;
	public TextView TextViewMALI1XiangDao;
	public TextView TextViewMELE1XiangDao;
	public TextView TextViewMTHR1XiangDao;
	/**
	 * Shared wizard buttons; Next and Skip are disabled on every step change and re-enabled per
	 * step, and Get and Send appear only at step 14.
	 */
	public Button ButtonFunXiangDao;
	public Button ButtonNextXiangDao;
	public Button ButtonSkipXiangDao;
	public Button ButtonGet4XiangDao;
	public Button ButtonSend4XiangDao;
	
	/**
	 * Step 14 inputs; EditTextCellXiangDao, EditTextCiXiangDao and EditTextPlanTypeXiangDao feed
	 * bytes 6, 8 and 9 of the Send frame.
	 */
	public TextView TextViewPlanTypeXiangDao;
	public TextView TextViewCellXiangDao;
	public TextView TextViewCiXiangDao;
	public EditText EditTextPlanTypeXiangDao;
	public EditText EditTextCellXiangDao;
	public EditText EditTextCiXiangDao;
	
	/**
	 * Shown only at step 13; the button's label decides whether 0x78 or 0x79 is sent.
	 */
	public TextView TextViewMTHRXiangDao13;
	public TextView TextViewMTHR1XiangDao13;
	public Button ButtonFunXiangDao13;
	
	/**
	 * Lines of the function-limit dialog; index 0 is the All line, 1 to 10 follow blockdata[5] to
	 * blockdata[14], and 9 also carries the version text.
	 */
	public TextView TextViewFunction0;
	public TextView TextViewFunction1;
	public TextView TextViewFunction2;
	public TextView TextViewFunction3;
	public TextView TextViewFunction4;
	public TextView TextViewFunction5;
	public TextView TextViewFunction6;
	public TextView TextViewFunction7;
	public TextView TextViewFunction8;
	public TextView TextViewFunction9;
	public TextView TextViewFunction10;
	
	/**
	 * THR group: read into frame 0x8A on send and filled from blockdata[4] to blockdata[11] by
	 * PURDefine.
	 */
	public EditText EditTextTHRM1;
	public EditText EditTextTHRM2;
	public EditText EditTextTHRM3;
	public EditText EditTextTHRM4;
	public EditText EditTextTHRM5;
	public EditText EditTextTHRM6;
	public EditText EditTextTHRM7;
	public EditText EditTextTHRM8;
	
	/**
	 * HX group: read into frame 0x8B on send and filled from blockdata[12] to blockdata[19].
	 */
	public EditText EditTextHXM1;
	public EditText EditTextHXM2;
	public EditText EditTextHXM3;
	public EditText EditTextHXM4;
	public EditText EditTextHXM5;
	public EditText EditTextHXM6;
	public EditText EditTextHXM7;
	public EditText EditTextHXM8;
	
	/**
	 * PITCH group: read into frame 0x8C on send and filled from blockdata[20] to blockdata[27].
	 */
	public EditText EditTextPITCHM1;
	public EditText EditTextPITCHM2;
	public EditText EditTextPITCHM3;
	public EditText EditTextPITCHM4;
	public EditText EditTextPITCHM5;
	public EditText EditTextPITCHM6;
	public EditText EditTextPITCHM7;
	public EditText EditTextPITCHM8;
	
	/**
	 * ROLL group: read into frame 0x8D on send and filled from blockdata[28] to blockdata[35].
	 */
	public EditText EditTextROLLM1;
	public EditText EditTextROLLM2;
	public EditText EditTextROLLM3;
	public EditText EditTextROLLM4;
	public EditText EditTextROLLM5;
	public EditText EditTextROLLM6;
	public EditText EditTextROLLM7;
	public EditText EditTextROLLM8;

}
