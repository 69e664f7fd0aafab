package org.RenraRex;

import java.util.ArrayList;
import java.util.List;

/**
 * The waypoint route, indexed from 0 in the order the points were added.
 */
public class Skyway
{
	public List<SkywayPoint> ptList=new ArrayList<SkywayPoint>();

	public SkywayPoint getAt(int no)
	{
		return ptList.get(no);
	}
	public void setAt(int no,SkywayPoint pt)
	{
		ptList.set(no,pt);
	}
	public void Add(SkywayPoint pt)
	{
		ptList.add(pt);
	}
	public void Clear()
	{
		ptList.clear();
	}
	public void RemoveAt(int no)
	{
		ptList.remove(no);
	}
}
