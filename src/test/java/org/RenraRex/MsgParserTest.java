/*
 * Feeds bytes to MsgParser through AddTail and pulls packets out with Parse. Each packet must keep
 * its tag and exact bytes however the stream is cut: junk between frames, a frame split across
 * reads, or many frames in one read.
 */
package org.RenraRex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The stream rules both links rest on: fixed-length frames found in any cut of the bytes. */
public class MsgParserTest {
	/** A frame with its tag and, where the tag leaves room, a '$' inside and its number last. */
	static byte[] frame(String tag,int len,int no) {
		byte[] b=new byte[len];
		System.arraycopy(tag.getBytes(StandardCharsets.ISO_8859_1),0,b,0,tag.length());
		// Only a frame longer than its tag plus one byte gets the inner '$' and the number.
		// Six-byte frames with six-character tags, such as $DOCAP, carry neither.
		if(len>tag.length()+1) {
			b[len-2]='$';
			b[len-1]=(byte)no;
		}
		return b;
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Adds the bytes and takes every frame out as the link threads do. */
	static List<MsgPacket> feed(MsgParser p,byte[]... parts) {
		for(byte[] b:parts) p.AddTail(b,b.length);
		List<MsgPacket> l=new ArrayList<>();
		while(true) {
			MsgPacket m=new MsgPacket();
			p.Parse(m);
			// A flag of 10 yields a packet and 9 asks for another Parse; any other value ends the
			// loop and leaves partial bytes in the parser.
			if(m.parseflag==10) l.add(m);
			else if(m.parseflag!=9) return l;
		}
	}

	@Test
	public void junkAndUnknownTagsAreDroppedAndTheFramesAfterThemFound() {
		byte[] stp=frame("$STP",98,1), din=frame("$DIN",12,2);
		// $XYZ12 has an unknown tag, $SQ is cut short, and $DOYMX differs from $DOYMA and $DOYMM
		// only in its last letter; none of them yields a packet.
		List<MsgPacket> l=feed(new MsgParser(),ascii("ab\0"),ascii("$XYZ12"),ascii("$SQ"),stp,ascii("zz"),
			ascii("$DOYMX"),din);
		assertEquals(2,l.size());
		assertEquals("$STP",l.get(0).szTag);
		assertArrayEquals(stp,l.get(0).blockdata);
		assertEquals("$DIN",l.get(1).szTag);
		assertArrayEquals(din,l.get(1).blockdata);
	}

	@Test
	public void aFrameSplitInItsTagAndBodyIsFoundOnceComplete() {
		MsgParser p=new MsgParser();
		byte[] par=frame("$PAR",44,3);
		// The first read ends inside the tag and the second inside the body; nothing comes out
		// until the last 14 bytes arrive.
		assertTrue(feed(p,Arrays.copyOf(par,2)).isEmpty());
		assertTrue(feed(p,Arrays.copyOfRange(par,2,30)).isEmpty());
		List<MsgPacket> l=feed(p,Arrays.copyOfRange(par,30,44));
		assertEquals(1,l.size());
		assertArrayEquals(par,l.get(0).blockdata);
	}

	@Test
	public void manyFramesInOneReadAreAllFoundInOrderAndAPartialOneWaits() {
		String[] tags={"$STP","$SX4","$PAR","$SETD","$MG1","$MG2","$MG3","$DIN","$LIM","$PUR","$HHH","$DOCAP","$DOYMA","$DOYMM"};
		int[] lengths={98,98,44,27,25,13,13,12,15,36,40,6,6,6};
		byte[] all=new byte[0];
		// One round is 439 bytes, so three rounds make 1317.
		for(int r=0;r<3;r++)		// over 1024 bytes: the buffer grows while holding bytes
			for(int i=0;i<tags.length;i++) {
				byte[] f=frame(tags[i],lengths[i],r*tags.length+i);
				int n=all.length;
				all=Arrays.copyOf(all,n+f.length);
				System.arraycopy(f,0,all,n,f.length);
			}
		byte[] last=frame("$PUR",36,99);
		MsgParser p=new MsgParser();
		// The stream is cut after 10 bytes, and only the first 20 of last's 36 bytes follow. So 42
		// frames come out, and last waits for its other 16 bytes.
		List<MsgPacket> l=feed(p,Arrays.copyOf(all,10),Arrays.copyOfRange(all,10,all.length),Arrays.copyOf(last,20));
		assertEquals(3*tags.length,l.size());
		for(int k=0;k<l.size();k++) {
			assertEquals(tags[k%tags.length],l.get(k).szTag);
			assertEquals(lengths[k%tags.length],l.get(k).blockdata.length);
			// The number is checked only for the first 11 tags; the last three are as long as
			// their tags and hold no number.
			if(k%tags.length<11) assertEquals(k,l.get(k).blockdata[lengths[k%tags.length]-1]);
		}
		l=feed(p,Arrays.copyOfRange(last,20,36));
		assertEquals(1,l.size());
		assertArrayEquals(last,l.get(0).blockdata);
	}
}
