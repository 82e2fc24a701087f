/*
 * Singleton that swaps BaseView screens inside one RelativeLayout and keeps a back stack of them.
 * setContaner must be called first, because getContext and every switch use that container.
 * changeUI reuses a cached view, or builds one by reflection, keyed by its simple class name. It
 * then pauses the current view, replaces the container's child, resumes the target and pushes its
 * key onto HISTROY. goBack pops that key and redisplays the view beneath it with a fade-in.
 */
package com.norvelia.activity.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvelia.cjdb.activity.BaseView;
import com.norvelia.utils.AnimationController;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MiddleManager {
	private static MiddleManager manager=new MiddleManager();
	private MiddleManager(){};
	public static MiddleManager getInstance(){
		return manager;
	}
	private RelativeLayout middle;
	/**
	 * Keyed by getSimpleName, so a cached screen keeps its state across switches.
	 */
	private Map<String, BaseView> UICACHE=new HashMap<String, BaseView>();
	private BaseView currentView;
	public void setContaner(RelativeLayout middle){
		this.middle=middle;
	}
	public Context getContext(){
		return  middle.getContext();
	}
	private LinkedList<String> HISTROY=new LinkedList<String>();
	/**
	 * Does nothing when the requested class is already shown. A new view needs a public
	 * constructor taking a Context; if construction fails, the stack trace is printed and a
	 * RuntimeException follows.
	 */
	public void changeUI(Class<? extends BaseView> clazz) {
		if(currentView==null||currentView.getClass()!=clazz){
			BaseView target=null;
			String cacheKey=clazz.getSimpleName();
			BaseView cacheview=UICACHE.get(cacheKey);
			if(cacheview!=null){
				target=cacheview;
			}else{
				try {
					Constructor<? extends BaseView> constructor=clazz.getConstructor(Context.class);
					target=constructor.newInstance(getContext());
					UICACHE.put(cacheKey, target);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			if(target==null){
				throw new RuntimeException("目标界面创建失败，检查目标界面的构造方法");
			}
			if(currentView!=null){
				currentView.onPause();
			}
			middle.removeAllViews();
			middle.addView(target.getChild());
			target.onResume();
			currentView=target;
			UICACHE.put(cacheKey, currentView);
			// The key is pushed on every switch, including a return to an earlier screen, so
			// visiting A, B, A leaves [A, B, A] with the front first.
			HISTROY.addFirst(cacheKey);
		}
	}
	/**
	 * The bundle is set once on a freshly built view and again after adding it, so a cached view
	 * also receives the new bundle before onResume.
	 */
	public void changeUI(Class<? extends BaseView> clazz,Bundle bundle) {
		if(currentView==null||currentView.getClass()!=clazz){
			BaseView target=null;
			String cacheKey=clazz.getSimpleName();
			BaseView cacheview=UICACHE.get(cacheKey);
			if(cacheview!=null){
				target=cacheview;
			}else{
				try {
					Constructor<? extends BaseView> constructor=clazz.getConstructor(Context.class);
					target=constructor.newInstance(getContext());
					target.setBundle(bundle);
					UICACHE.put(cacheKey, target);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			if(target==null){
				throw new RuntimeException("目标界面创建失败，检查目标界面的构造方法");
			}
			if(currentView!=null){
				currentView.onPause();
			}
			middle.removeAllViews();
			middle.addView(target.getChild());
			target.setBundle(bundle);
			target.onResume();
			currentView=target;
			UICACHE.put(cacheKey, currentView);
			HISTROY.addFirst(cacheKey);
		}
	}
	
	/**
	 * Returns false with zero or one entry, so the last screen is never popped. For example,
	 * history [C, B, A] removes C, shows B and returns true.
	 */
	public boolean goBack(){
		if(HISTROY.size()>0&&HISTROY.size()!=1){
			String  firstViewName=HISTROY.removeFirst();//当前页面
			System.out.println(firstViewName+"被移除");
			if(HISTROY.size()>0){
				String key=HISTROY.getFirst();
				BaseView targetUI=UICACHE.get(key);
				currentView.onPause();
				middle.removeAllViews();
				View child = targetUI.getChild();
				middle.addView(child);
				AnimationController.fadeIn(child, 300, 0);
				targetUI.onResume();
				currentView=targetUI;
				return true;
			}
			return false;
		}
		return false;
	}
	/**
	 * Only the history is emptied; the cache and current view remain, so goBack returns false
	 * until two more switches have happened.
	 */
	public void clear(){
		HISTROY.clear();
	}
	public BaseView getCurrentView(){
		return currentView;
	}
}
