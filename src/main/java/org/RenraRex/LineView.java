package org.RenraRex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch pad of the first tab. A touch begun in the central 90 px square is a stick drag
 * (tuchFlag 1), one begun elsewhere uses the cross bands and quadrants (tuchFlag 2); lifting the
 * finger sets tuchFlag back to 0. It also shows the version, serial and satellites, and the
 * compass calibration points with their fit.
 */
public class LineView extends View
{
	public int xxCenter=0,yyCenter=0;
	public int ptx=0,pty=0;
	public int tuchFlag=0;
	public int OperationMode=0;		// 0 move codes, otherwise attitude sticks
	public int ZitaiX=0,ZitaiY=0;	// pitch and roll offsets from the accelerometer
	public Vibrator vibrator;

	public int noVersion=0,noSerial=0,nSatCount=0;
	public String szVersion="",szNo="",szDownData="";

	public List<MsgPacket> blockListXY=new ArrayList<MsgPacket>();
	public List<MsgPacket> blockListZY=new ArrayList<MsgPacket>();
	public int magFlag=0;			// 1: the fit below is known
	public float xmag_bias,ymag_bias,zmag_bias,Kmag,Kmag2;

	private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		xxCenter=w/2;
		yyCenter=h/2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ptx=(int)event.getX();
		pty=(int)event.getY();
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if(Math.abs(ptx-xxCenter)<=45&&Math.abs(pty-yyCenter)<=45) tuchFlag=1;
			else tuchFlag=2;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tuchFlag=0;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);
		// the cross bands
		paint.setColor(Color.DKGRAY);
		canvas.drawRect(xxCenter-45,0,xxCenter+45,yyCenter*2,paint);
		canvas.drawRect(0,yyCenter-45,xxCenter*2,yyCenter+45,paint);
		paint.setColor(Color.GRAY);
		canvas.drawRect(xxCenter-45,yyCenter-45,xxCenter+45,yyCenter+45,paint);
		if(tuchFlag!=0)
		{
			paint.setColor(tuchFlag==1?Color.GREEN:Color.YELLOW);
			canvas.drawCircle(ptx,pty,30,paint);
		}

		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		canvas.drawText(szVersion+noVersion,10,30,paint);
		canvas.drawText(szNo+noSerial,10,60,paint);
		canvas.drawText(szDownData+nSatCount,10,90,paint);

		// compass calibration: both point sets scaled into the view around its centre
		float max=1;
		for(MsgPacket p:blockListXY) max=Math.max(max,Math.max(Math.abs(p.xx),Math.abs(p.yy)));
		for(MsgPacket p:blockListZY) max=Math.max(max,Math.max(Math.abs(p.xx),Math.abs(p.yy)));
		if(magFlag==1)
			max=Math.max(max,Math.max(Math.abs(xmag_bias),Math.abs(zmag_bias))+Math.max(Kmag,Kmag2));
		float k=Math.min(xxCenter,yyCenter)*0.9f/max;
		paint.setColor(Color.CYAN);
		for(MsgPacket p:blockListXY) canvas.drawCircle(xxCenter+p.xx*k,yyCenter-p.yy*k,4,paint);
		paint.setColor(Color.MAGENTA);
		for(MsgPacket p:blockListZY) canvas.drawCircle(xxCenter+p.xx*k,yyCenter-p.yy*k,4,paint);
		if(magFlag==1)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.CYAN);
			canvas.drawCircle(xxCenter+xmag_bias*k,yyCenter-ymag_bias*k,Kmag*k,paint);
			paint.setColor(Color.MAGENTA);
			canvas.drawCircle(xxCenter+zmag_bias*k,yyCenter-ymag_bias*k,Kmag2*k,paint);
			paint.setStyle(Paint.Style.FILL);
		}
	}
}
