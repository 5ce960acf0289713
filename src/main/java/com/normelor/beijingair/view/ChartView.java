/*
 * Renders the stored air history as a sideways-scrollable line chart on a SurfaceView. The
 * constructor loads every record through HistoryStore and draws the full chart once into an
 * off-screen bitmap at least as wide as the screen; each later frame only copies that bitmap to
 * the surface through a translation matrix. Touch moves the matrix once the finger has travelled
 * more than 10 dp, and clampMatrix and redraw keep the translation inside the view edges.
 */
package com.normelor.beijingair.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.normelor.beijingair.model.AirRecord;
import com.normelor.beijingair.db.HistoryStore;

import java.util.List;

final class ChartView extends SurfaceView implements SurfaceHolder.Callback
{
	// View relate
	private int viewWidth = 0;// view width
	private int viewHeight = 0;// view height
	private Activity activity; // related activity object
	private Bitmap chartBitmap = null;// rendered chart
	private float contentWidth = 0f;// chart width
	private float contentHeight = 0f;// chart height
	// Touch related
	private PointF touchPoint = new PointF();
	/**
	 * Only its translate entries are changed here; they pick which slice of chartBitmap shows on
	 * the surface.
	 */
	private Matrix matrix = new Matrix();
	private float[] matrixValues = new float[9];
	/**
	 * Copy of matrix taken at ACTION_DOWN; while a drag follows the finger, matrix is rebuilt from
	 * it plus the total offset since the touch went down.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Set when a drag reaches an edge and cleared only on ACTION_DOWN, so after hitting an edge
	 * the chart stops following the finger until the next gesture.
	 */
	private boolean clamped = false;
	// Draw related
	private float density = 1f;
	private Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private float textSize = 14f;
	private int textColor = Color.BLACK;
	private int redColor = Color.RED;
	private int blueColor = Color.BLUE;
	private SurfaceHolder holder;
	private boolean dragging = false;
	/**
	 * Per axis, content smaller than the view is centred; larger content follows the finger only
	 * while unclamped and while the current translation lies in [view − content, 0], otherwise a
	 * translation past either end is pinned to it. Example: view 480 and content 800 allow tx from
	 * −320 to 0, so a tx of 12 is pinned to 0.
	 */
	private void clampMatrix( float currentX, float currentY ){
		// translate
		float tx = 0f;
		float ty = 0f;
		this.matrix.getValues( matrixValues );
		float oldTx = matrixValues[Matrix.MTRANS_X], oldTy = matrixValues[Matrix.MTRANS_Y];
		// clamp translate-x
		if( this.contentWidth < this.viewWidth ){
			matrixValues[Matrix.MTRANS_X] = ( this.viewWidth - this.contentWidth ) / 2f;
		} else if( this.contentWidth > this.viewWidth ){
			if( ( !this.clamped ) && ( oldTx <= 0f ) && ( oldTx >= ( this.viewWidth - this.contentWidth ) ) ){
				tx = currentX - this.touchPoint.x;
			} else{
				if( oldTx > 0f ){
					this.clamped = true;
					matrixValues[Matrix.MTRANS_X] = 0f;
				} else if( oldTx < ( this.viewWidth - this.contentWidth ) ){
					this.clamped = true;
					matrixValues[Matrix.MTRANS_X] = ( this.viewWidth - this.contentWidth );
				}
			}
		}

		// clamp translate-y
		if( this.contentHeight < this.viewHeight ){
			// drawChart makes contentHeight equal viewHeight, so neither y branch runs and ty
			// stays 0: dragging scrolls only sideways.
			matrixValues[Matrix.MTRANS_Y] = ( this.viewHeight - this.contentHeight ) / 2f;
		} else if( this.contentHeight > this.viewHeight ){
			if( !( this.clamped ) && ( oldTy <= 0f ) && ( oldTy >= ( this.viewHeight - this.contentHeight ) ) ){
				ty = currentY - this.touchPoint.y;
			} else{
				if( oldTy >= 0f ){
					this.clamped = true;
					matrixValues[Matrix.MTRANS_Y] = 0f;
				} else if( oldTy <= ( this.viewHeight - this.contentHeight ) ){
					this.clamped = true;
					matrixValues[Matrix.MTRANS_Y] = ( this.viewHeight - this.contentHeight );
				}
			}
		}

		// clamp translate done
		if( !( this.clamped ) ){ // not clamped
			// Offsets are totals since ACTION_DOWN, so they go onto savedMatrix, not the current
			// matrix. Only this branch redraws; pinned values are written without a redraw and
			// appear at the next one.
			this.matrix.set( this.savedMatrix );
			this.matrix.postTranslate( tx, ty );
			this.redraw();
		} else{
			this.matrix.setValues( matrixValues );
		}
	}
	/**
	 * Sizes the bitmap from the record count and display, then draws background, legend, axes and,
	 * per record, date and time labels plus red AQI and blue PM2.5 points. Any exception is
	 * printed and leaves the bitmap drawn only up to that point.
	 */
	private void drawChart(){
		try{
			recycleBitmap();
			HistoryStore historyStore = new HistoryStore(activity);
			List<AirRecord> currentDatas = historyStore.loadAll();
			historyStore.close();
			int dataCount = currentDatas.size();
			viewWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			viewHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - (int) ( 25 * this.density );
			float marginY = 48 * this.density;
			float marginX = 36 * this.density;
			// Pixels per index unit, the plot between the vertical margins covering 0 to 500; e.g.
			// viewHeight 800 at density 1 gives (800 − 96) / 500 = 1.408.
			float yPerAqi = ( viewHeight - 2 * marginY ) / 500;
			float dataGap = 32 * this.density;
			this.contentHeight = this.viewHeight;
			// 32 dp per record plus a margin each side; e.g. 20 records at density 1 give 20 × 32
			// + 72 = 712 px, widened to the view width if smaller.
			this.contentWidth = dataCount * dataGap + 2 * marginX;
			if( this.contentWidth < this.viewWidth ){
				this.contentWidth = this.viewWidth;
			}
			this.chartBitmap = Bitmap.createBitmap( (int) contentWidth, (int) contentHeight, Bitmap.Config.ARGB_8888 );
			Canvas dc = new Canvas( this.chartBitmap );
			paint.setColor( Color.WHITE );
			dc.drawRect( 0f, 0f, this.contentWidth, this.contentHeight, paint );
			// draw legend
			float sx = 20 * this.density;
			float sy = 20 * this.density;
			float wl = 40 * this.density;
			paint.setColor( redColor );
			dc.drawLine( sx, sy, sx + wl, sy, paint );
			dc.drawLine( sx, sy + 1, sx + wl, sy + 1, paint );
			dc.drawLine( sx, sy + 2, sx + wl, sy + 2, paint );
			paint.setColor( textColor );
			paint.setTextSize( this.textSize );
			dc.drawText( "空气质量指数", sx + wl + textSize / 3, sy + textSize / 3, paint );
			paint.setColor( blueColor );
			dc.drawLine( sx + wl + this.textSize * 7, sy, sx + wl + this.textSize * 7 + wl, sy, paint );
			dc.drawLine( sx + wl + this.textSize * 7, sy + 1, sx + wl + this.textSize * 7 + wl, sy + 1, paint );
			dc.drawLine( sx + wl + this.textSize * 7, sy + 2, sx + wl + this.textSize * 7 + wl, sy + 2, paint );
			paint.setColor( textColor );
			paint.setTextSize( this.textSize );
			dc.drawText( "PM2.5颗粒物浓度", sx + wl + this.textSize * 7 + wl + textSize / 3, sy + textSize / 3, paint );
			PointF p0 = new PointF( marginX, marginY );
			PointF p1 = new PointF( marginX, viewHeight - marginY );
			PointF p2 = new PointF( contentWidth - marginX, viewHeight - marginY );

			// draw left head arrows
			float al = 8 * this.density;
			paint.setColor( textColor );
			dc.drawLine( p0.x, p0.y - 2 * al, p1.x, p1.y, paint );// axes
			dc.drawLine( p0.x, p0.y - 2 * al, p0.x - al / 2, p0.y - al, paint );// arrows
			dc.drawLine( p0.x, p0.y - 2 * al, p0.x + al / 2, p0.y - al, paint );
			// draw left scales
			for( int i = 0; i < 5; i++ ){
				// Ticks run from 500 at p0 down to 100 in steps of 100; none is drawn at 0.
				dc.drawLine( p0.x, p0.y + 100 * yPerAqi * i, p0.x + al, p0.y + 100 * yPerAqi * i, paint );// scale
				dc.drawText( ( 500 - i * 100 ) + "", p0.x - textSize * 2, p0.y + 100 * yPerAqi * i + textSize / 3, paint );// text
			}

			dc.drawLine( p1.x, p1.y, p2.x, p2.y, paint );
			dc.drawLine( p2.x, p2.y, p2.x - al, p2.y - al / 2, paint );
			dc.drawLine( p2.x, p2.y, p2.x - al, p2.y + al / 2, paint );
			// draw chart
			PointF lastAqiSpot = new PointF();
			PointF lastPmSpot = new PointF();
			for( int i = 0; i < dataCount; i++ ){
				AirRecord record = currentDatas.get(i);
				paint.setColor( textColor );
				dc.drawLine( p1.x + i * dataGap, p1.y, p1.x + i * dataGap, p1.y - al, paint );// scale
				paint.setTextAlign( Paint.Align.CENTER );
				paint.setTextSize( 10 * this.density );
				paint.setColor( textColor );
				String date = record.getDate();
				// A date without '.' gives -1 here, substring throws, and the remaining records
				// are not drawn.
				int position = date.indexOf( "." );
				dc.drawText( date.substring( 0, position ), p1.x + i * dataGap, p1.y + this.textSize, paint );
				date = date.substring( position + 1, date.length() );
				dc.drawText( date, p1.x + i * dataGap, p1.y + this.textSize * 2, paint );
				String time = record.getTime();
				dc.drawText( time, p1.x + i * dataGap, p1.y + this.textSize * 3, paint );
				// aqi
				PointF spot = new PointF( p1.x + i * dataGap, p1.y - record.getAqi() * yPerAqi );
				paint.setColor( textColor );
				paint.setTextSize( this.textSize );
				dc.drawText( record.getAqi() + "", this.textSize + spot.x, spot.y - this.textSize / 3, paint );
				paint.setColor( redColor );
				dc.drawCircle( spot.x, spot.y, 2 * this.density, paint );
				// The first record has no predecessor, so only its dot is drawn.
				if( i > 0 ) dc.drawLine( spot.x, spot.y, lastAqiSpot.x, lastAqiSpot.y, paint );
				lastAqiSpot.set( spot.x, spot.y );
				// pm
				spot.set( p1.x + i * dataGap, p1.y - record.getPm() * yPerAqi );
				paint.setColor( textColor );
				paint.setTextSize( this.textSize );
				dc.drawText( record.getPm() + "", this.textSize + spot.x, spot.y - this.textSize / 3, paint );
				paint.setColor( blueColor );
				dc.drawCircle( spot.x, spot.y, 2 * this.density, paint );
				if( i > 0 ) dc.drawLine( spot.x, spot.y, lastPmSpot.x, lastPmSpot.y, paint );
				lastPmSpot.set( spot.x, spot.y );
			}
		} catch( Exception e ){
			e.printStackTrace();
		}
	}
	/**
	 * Paints the surface black and, when a live bitmap exists, draws it after pinning each
	 * translation into [view − content, 0]; the canvas is posted in finally whenever it was
	 * locked.
	 */
	private void redraw(){
		// draw
		Canvas canvas = null;
		try{
			canvas = this.holder.lockCanvas();
			canvas.drawColor( Color.BLACK );
			if( ( this.chartBitmap != null ) && ( !this.chartBitmap.isRecycled() ) ){
				this.matrix.getValues( matrixValues );
				float oldTx = matrixValues[Matrix.MTRANS_X], oldTy = matrixValues[Matrix.MTRANS_Y];
				// clamp tranlate-y
				if( oldTy > 0f ){
					matrixValues[Matrix.MTRANS_Y] = 0f;
					this.matrix.setValues( matrixValues );
				} else if( oldTy <= ( this.viewHeight - this.contentHeight ) ){
					matrixValues[Matrix.MTRANS_Y] = ( this.viewHeight - this.contentHeight );
					this.matrix.setValues( matrixValues );
				}
				// clamp translate-x
				if( oldTx > 0f ){
					matrixValues[Matrix.MTRANS_X] = 0f;
					this.matrix.setValues( matrixValues );
				} else if( oldTx < ( this.viewWidth - this.contentWidth ) ){
					matrixValues[Matrix.MTRANS_X] = ( this.viewWidth - this.contentWidth );
					this.matrix.setValues( matrixValues );
				}
				// draw chart view
				canvas.drawBitmap( this.chartBitmap, this.matrix, this.paint );
			}
		} catch( Exception e ){
			e.printStackTrace();
		} finally{
			if( canvas != null ) holder.unlockCanvasAndPost( canvas );
		}
	}
	/**
	 * Called by HistoryActivity on back; afterwards redraw paints only black.
	 */
	protected final void recycleBitmap(){// destroy
		if( this.chartBitmap != null ){
			this.chartBitmap.recycle();
			this.chartBitmap = null;
		}
	}

	/**
	 * Moves within 10 dp of the down point are ignored, e.g. 20 px at density 2; the first move
	 * beyond it calls clampMatrix with the start point, an offset of 0, and later moves use the
	 * current point. Always returns true so the view keeps getting the gesture.
	 */
	@Override
	public final boolean onTouchEvent( MotionEvent event ){
		try{
			float currentX = event.getX();
			float currentY = event.getY();
			int action = event.getAction();
			switch( action ){
				case MotionEvent.ACTION_DOWN:
					clamped = false;
					savedMatrix.set( matrix );
					touchPoint.set( currentX, currentY );
					break;
				case MotionEvent.ACTION_UP:
					if( dragging ){
						dragging = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if( !dragging ){
						float startX = touchPoint.x;
						float startY = touchPoint.y;
						float liftX = startX - currentX;
						float liftY = startY - currentY;
						float distance = FloatMath.sqrt(liftX * liftX + liftY * liftY);
						if( distance > 10 * density ){
							dragging = true;
							// clamp matrix
							this.clampMatrix( touchPoint.x, touchPoint.y );
						}
					} else{
						// clamp matrix
						this.clampMatrix( currentX, currentY );
					}
					break;
			}
		} catch( Exception e ){
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The context must be an Activity, since drawChart reads the window size through it; any other
	 * context fails the cast, which is printed, leaving no holder and no chart.
	 */
	public ChartView( Context context ){
		super( context );
		try{
			this.activity = (Activity) context;
			density = context.getResources().getDisplayMetrics().density;
			this.holder = this.getHolder();
			this.holder.addCallback( this );
			this.setWillNotDraw( false );
			// Scaled before drawChart so chart text is sized in pixels.
			textSize = textSize * density;
			this.drawChart();
		} catch( Exception e ){
			e.printStackTrace();
		}
	}

	@Override
	public final void surfaceChanged( SurfaceHolder holder, int format, int width, int height ){
		this.redraw();
	}

	@Override
	public final void surfaceCreated( SurfaceHolder holder ){
		this.redraw();
	}

	@Override
	public final void surfaceDestroyed( SurfaceHolder holder ){}

}
