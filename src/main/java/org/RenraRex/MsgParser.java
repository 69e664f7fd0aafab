package org.RenraRex;

/**
 * Cuts the byte stream from the aircraft into frames. Every frame starts with its tag and has a
 * fixed length, tag included; bytes that start no known frame are dropped.
 */
public class MsgParser
{
	static final String[] TAGS={"$STP","$SX4","$PAR","$SETD","$MG1","$MG2","$MG3","$DIN",
		"$LIM","$PUR","$HHH","$DOCAP","$DOYMA","$DOYMM"};
	static final int[] LENGTHS={98,98,44,27,25,13,13,12,
		15,36,40,6,6,6};

	private byte[] buf=new byte[1024];
	private int len=0;

	//追加数据
	public void AddTail(byte[] data,int n)
	{
		if(n<=0) return;
		if(len+n>buf.length)
		{
			byte[] bigger=new byte[(len+n)*2];
			System.arraycopy(buf,0,bigger,0,len);
			buf=bigger;
		}
		System.arraycopy(data,0,buf,len,n);
		len+=n;
	}

	//解析一帧
	public void Parse(MsgPacket pkt)
	{
		pkt.parseflag=0;
		if(len==0) return;
		if(buf[0]!='$')
		{
			Drop(1);
			pkt.parseflag=9;
			return;
		}
		boolean partial=false;
		for(int i=0;i<TAGS.length;i++)
		{
			String tag=TAGS[i];
			int n=Math.min(len,tag.length());
			boolean same=true;
			for(int k=0;k<n;k++)
				if(buf[k]!=tag.charAt(k)) same=false;
			if(!same) continue;
			if(n<tag.length())
			{
				partial=true;
				continue;
			}
			// a known tag: the frame is taken once all its bytes are there
			if(len<LENGTHS[i]) return;
			pkt.szTag=tag;
			pkt.blockdata=new byte[LENGTHS[i]];
			System.arraycopy(buf,0,pkt.blockdata,0,LENGTHS[i]);
			Drop(LENGTHS[i]);
			pkt.parseflag=10;
			return;
		}
		if(partial) return;
		Drop(1);
		pkt.parseflag=9;
	}

	// drops n bytes and then everything up to the next '$'
	private void Drop(int n)
	{
		while(n<len&&buf[n]!='$') n++;
		System.arraycopy(buf,n,buf,0,len-n);
		len-=n;
	}
}
