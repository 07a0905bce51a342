/*
 * Draws a fixed schematic whose coordinates are all fractions of width and height: a green
 * midline, a bus rectangle colored from the shared OverallSituationData.dgDeviceState string, a
 * red segment, and a red triangle placed by logo. onDraw reads that shared state again each time
 * it runs.
 */
package com.dalrivel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class MyCanvasView extends View {
	Context m_context;
	private int width;
	private int height;
	private int logo;
	private Paint myPaint = new Paint();
    private Canvas myCanvas;
	
	public MyCanvasView(Context context,int width,int height,int logo) {
		super(context);
		this.m_context = context;
		this.width = width;
		this.height = height;
		this.logo = logo;
	}
	
	/** A drawing made before its frame was laid out got no size; it takes the frame's. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (width == 0 || height == 0) {
			width = w;
			height = h;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint1 = new Paint();
		paint1.setColor(Color.GREEN);
		paint1.setStyle(Style.FILL);
		paint1.setStrokeWidth(5);
		// Four floats make one segment, running across the full width at half height.
		canvas.drawLines(new float[]{0, height/2, width, height/2}, paint1);
		

		// If the state is none of "3", "1" or "2", no color is set and the rectangle keeps the
		// Paint's default color, black.
		Paint paint_bus = new Paint();
		//如果收到的数据值为3则母线颜色为灰色，值为1时为母线故障值为2时为正常；
		if(OverallSituationData.dgDeviceState.equals("3")){
			paint_bus.setColor(Color.GRAY);
		}else if(OverallSituationData.dgDeviceState.equals("1")){
			paint_bus.setColor(Color.RED);
		}else if(OverallSituationData.dgDeviceState.equals("2")){
			paint_bus.setColor(Color.BLACK);
		}
		paint_bus.setStyle(Style.FILL);
		paint_bus.setStrokeWidth(15);
		// Integer math: for 500 by 700 the bus spans x 100 to 200 and y 298 to 402, which is the
		// 3/7 to 4/7 band widened by 2 pixels on each side.
		canvas.drawRect(new RectF(width/5, height*3/7-2, width*2/5, height*4/7+2), paint_bus);
		
		Paint paint2 = new Paint();
		paint2.setColor(Color.RED);
		paint2.setStyle(Style.FILL);
		paint2.setStrokeWidth(10);
		canvas.drawLines(new float[]{width/2, height/2, width*3/4, height/2}, paint2);

		Paint paint3 = new Paint();
		paint3.setColor(Color.RED);
		paint3.setStyle(Style.FILL);
		
		// With logo 1 the tip sits at 4/5 width, just past the segment's end at 3/4. Any other
		// value draws it pointing left with its tip at width/2-10, e.g. a tip at 240 and a base at
		// 290 for width 500.
		if(logo == 1){
			Path path=new Path();  
			path.moveTo(width*3/4, height/2-10);
			path.lineTo(width*4/5,height/2);
			path.lineTo(width*3/4, height/2+10);
			path.close();
			canvas.drawPath(path, paint3);
		}else{
			Path path=new Path();  
			path.moveTo(width/2-10, height/2);
			path.lineTo(width*3/5-10, height/2-10);
			path.lineTo(width*3/5-10, height/2+10);
			path.close();
			canvas.drawPath(path, paint3);
		}
	}
}
