package com.zalvevel.gathering.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.gathering.R;

/**
 * Toast显示的通用类
 * 
 */
public class ToastUtil {
	
	public static final int ERROR = 1;
	public static final int SUCC = 5;
	/**
	 *  显示Toast信息
	 * @param context   上下文对象
	 * @param toastInfo  显示的toast信息
	 * @param typeOfToastShow  显示的toast类型
	 */
	public static void show(Context context ,String toastInfo ,int typeOfToastShow){
		
		Toast toast = new Toast(context);
		View view = getView(typeOfToastShow,context,toastInfo);
		toast.setView(view);
		// 显示在屏幕中间
		toast.setGravity(Gravity.CENTER, 0, 100);
		// 显示时间为0表示短
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 显示类型  成功 失败
	 * @param type
	 * @param context
	 * @param info
	 * @return
	 */
	private static View getView(int type,Context context,String info){

		View view = View.inflate(context, R.layout.view_rich_toast, null);
		TextView txtTest = (TextView) view.findViewById(R.id.txtTest);
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);

		txtTest.setText(info);

		switch (type) {
		case ERROR:
			ivImage.setBackgroundResource(R.drawable.image_toast_error);
			break;
		case SUCC:
			ivImage.setBackgroundResource(R.drawable.image_toast_success);
			break;
		}
		return view;
	}
	
	
	/**
	 *  显示Toast信息
	 * @param context   上下文对象
	 * @param toastInfo  显示的toast信息
	 * @param typeOfToastShow  显示的toast类型
	 * @param showTime  显示时长
	 */
	public static void show(Context context ,String toastInfo ,int typeOfToastShow,int showTime){
		
		Toast toast = new Toast(context);
		View view = getView(typeOfToastShow,context,toastInfo);
		toast.setView(view);
		// 显示在屏幕下方
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.setDuration(showTime);
		toast.show();
	}
}
