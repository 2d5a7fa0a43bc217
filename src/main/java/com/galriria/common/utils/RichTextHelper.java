/*
 * Turns emoticon codes in a Spannable into image spans, using the face list from ChatDataCenter as
 * the table of code text and drawable resource. processDynamicRichText first counts every
 * occurrence of every code. Under five, it decodes each face's raw resource as a GIF, gives
 * multi-frame faces an AnimationDrawable span registered with the RichTextView and other faces a
 * StaticFaceSpan, then starts the view's animation timer. At five or more it falls back to
 * processStaticRichText, which gives every occurrence a static span. processChatInputEditText runs
 * the same static pass after removing the StaticFaceSpans already present, so it can be rerun on
 * edited input.
 */
package com.galriria.common.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;

import com.galriria.common.ui.RichTextView;
import com.galriria.entity.AnimationFace;
import com.galriria.entity.FaceInfo;
import com.galriria.entity.GifFaceSpan;
import com.galriria.entity.StaticFaceSpan;
import com.galriria.helper.ChatDataCenter;

import java.util.ArrayList;

/**
 *处理富文本的辅助类
 *
 */
public class RichTextHelper {
	private static RichTextHelper richTextHelper;
	private RichTextHelper(){}
	/**
	 * Lazily creates the shared instance; synchronized so two first calls cannot each build one.
	 */
	public synchronized static RichTextHelper getRichTextHelper(){
		if(richTextHelper == null){
			richTextHelper = new RichTextHelper();
		}
		return richTextHelper;
	}
	/**
	 * 根据表情文本解析富文本，表情达到5个时只进行静态文本处理
	 * @param context
	 * @param richTextView
	 * @param spannable
	 * @param size
	 */
	public void processDynamicRichText(Context context,RichTextView richTextView,Spannable spannable,int size){
		// Drops faces registered by an earlier call before new ones are added, so a reused view
		// does not keep animating old drawables.
		richTextView.clearAnimationFace();
		ArrayList<FaceInfo> faceList = ChatDataCenter.getChatDataCenter().getFaceInfoList();
		
		int position = -1;
		int faceCount = 0;
		// Matches never overlap: for code ab in text ababab they start at 0, 2 and 4, giving
		// three. The count covers all faces, so two faces used three times each give six and force
		// the static path.
		for(FaceInfo faceInfo : faceList){//统计表情个数，达到5个则不进行动态文本处理
			position = spannable.toString().indexOf(faceInfo.faceText);
			while(position >= 0){
				faceCount ++;
				position = spannable.toString().indexOf(faceInfo.faceText, position + faceInfo.faceText.length());
			}
		}
		if(faceCount < 5){
			for(FaceInfo faceInfo : faceList){
				position = spannable.toString().indexOf(faceInfo.faceText);
				while(position >= 0){
					// Each occurrence decodes its own GIF and gets its own drawable, so a face
					// used twice produces two independent animations.
					AnimationDrawable circleDrawable = new AnimationDrawable();
					GifOpenHelper gHelper = new GifOpenHelper();
					gHelper.read(context.getResources().openRawResource(faceInfo.drawableId));
					if(gHelper.getFrameCount() > 1){
						BitmapDrawable bd = new BitmapDrawable(gHelper.getImage());
						circleDrawable.addFrame(bd, gHelper.getDelay(0));
						for(int i = 0;i < gHelper.getFrameCount();i++){
							circleDrawable.addFrame(new BitmapDrawable(gHelper.getFrame(i)), gHelper.getDelay(i));
						}
						
						// Bounds make the drawable a square of size pixels; a drawable's default
						// bounds are empty.
						circleDrawable.setBounds(0, 0, size, size);
						circleDrawable.setOneShot(false);
						
						spannable.setSpan(new GifFaceSpan(circleDrawable),position, position + faceInfo.faceText.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						AnimationFace animationFace = new AnimationFace(circleDrawable);
						richTextView.addAnimationFace(animationFace);
					}else{
						spannable.setSpan(new StaticFaceSpan(context, faceInfo.drawableId, size),position, position + faceInfo.faceText.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					// Setting spans does not change the characters, so positions found in toString
					// stay valid as the search resumes after the matched code.
					position = spannable.toString().indexOf(faceInfo.faceText, position + faceInfo.faceText.length());
				}
			}
			// The timer is started even when every face turned out to be single-frame.
			richTextView.startAnimationTimer();
		}else{
			processStaticRichText(context, spannable, size);
		}
	}
	
	public void processStaticRichText(Context context,Spannable spannable,int size){
		ArrayList<FaceInfo> faceList = ChatDataCenter.getChatDataCenter().getFaceInfoList();
		int position = -1;
		for(FaceInfo faceInfo : faceList){
			position = spannable.toString().indexOf(faceInfo.faceText);
			while(position >= 0){
				spannable.setSpan(new StaticFaceSpan(context, faceInfo.drawableId, size),position, position + faceInfo.faceText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				position = spannable.toString().indexOf(faceInfo.faceText, position + faceInfo.faceText.length());
			}
		}
	}
	public void processChatInputEditText(Context context,Spannable spannable,int size){
		int count = spannable.length();
		// Only StaticFaceSpans are removed, across the whole text, so codes edited away lose their
		// images before every remaining code is spanned again.
		StaticFaceSpan[] oldSpans = spannable.getSpans(0, count, StaticFaceSpan.class);
		System.out.println("oldSpans length:"+oldSpans.length);
		for (int i = 0; i < oldSpans.length; i++) {
			spannable.removeSpan(oldSpans[i]);
		}
		ArrayList<FaceInfo> faceList = ChatDataCenter.getChatDataCenter().getFaceInfoList();
		int position = -1;
		for(FaceInfo faceInfo : faceList){
			position = spannable.toString().indexOf(faceInfo.faceText);
			while(position >= 0){
				spannable.setSpan(new StaticFaceSpan(context, faceInfo.drawableId, size),position, position + faceInfo.faceText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				position = spannable.toString().indexOf(faceInfo.faceText, position + faceInfo.faceText.length());
			}
		}
	}
}
