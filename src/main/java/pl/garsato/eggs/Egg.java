/*
 * Egg precomputes five evenly spaced points down the diagonal of the rectangle it is given, and
 * each moveEgg call advances it one frame along them. Past the fourth point it reports (0,0), and
 * its drawing angle grows 50 degrees per frame.
 */
package pl.garsato.eggs;

import android.graphics.Point;
import android.graphics.RectF;

public class Egg {
	private static final int EGGS_FRAMES_COUNT = 5;
	private static final int EGGS_ROTATE_ANGLE = 50;
	private int mCurrentEggFrameNumber = 0;
	private int mSlot;
	private int mEggAngle;
	private RectF mLine;	
	private Point[] mCoords;	
	public Egg(RectF line, int slot){
		mLine = line;
		mSlot = slot;
		mCoords = new Point[EGGS_FRAMES_COUNT];
		
		// Integer division, so the points stop short of the far corner: a width of 100 gives dx 20
		// and x values 0, 20, 40, 60, 80.
		int dx = (int) (mLine.right - mLine.left)/EGGS_FRAMES_COUNT;
		int dy = (int) (mLine.bottom - mLine.top)/EGGS_FRAMES_COUNT;
		
		for(int i=0; i<EGGS_FRAMES_COUNT;i++){
			mCoords[i] = new Point((int)mLine.left + dx*i,(int) mLine.top + dy*i);
		}
	}
	
	public void moveEgg(){
		if(mCurrentEggFrameNumber < EGGS_FRAMES_COUNT)
			mCurrentEggFrameNumber ++;
	}
	
	public Point getCurrentEggCoords(){
		// Frame 5, reached after five moves, has no stored point and yields (0,0).
		return mCurrentEggFrameNumber <=4 ? mCoords[mCurrentEggFrameNumber] : new Point(0, 0); 
	}
	
	public int getCurrentEggFrameNumber(){
		return mCurrentEggFrameNumber;
	}
	
	public void setCurrentEggFrameNumber(int framesNumber){
		mCurrentEggFrameNumber = framesNumber;
	}
	
	public float getEggAngle(){
		mEggAngle = mCurrentEggFrameNumber * EGGS_ROTATE_ANGLE;
		if(mEggAngle>360) mEggAngle -=360;
		return mEggAngle;
	}
	
	public int getSlot(){
		return mSlot;
	}
}
