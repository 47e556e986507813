/*
 * Keeps the app download tasks in a linked list and holds back every task past the first
 * MAX_THREAD. addTask flags a newcomer as waiting once that many tasks are queued. removeTask
 * releases the task that moves into the last running slot. isExistTask looks up a task by app id
 * under the instance lock. On a hit it flips the task's wait flag, cancels it, and records the
 * pause both in local data and as database state 2.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.Context;
import android.widget.Toast;

import java.util.LinkedList;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;

public class AppTaskList implements AppStoreConstant {
	private LinkedList<AppDownTask> taskList = new LinkedList<AppDownTask>();
	private Toast mToast = null;
	/**
	 * Count of tasks at the head of the list that addTask leaves unflagged; removeTask uses
	 * MAX_THREAD - 1 as the slot it releases.
	 */
	private int MAX_THREAD = 4;
	
	/**
	 * Returns true when a task with this id is queued. The toast is built once, from the first
	 * context passed in, and reused on later calls.
	 */
	public boolean isExistTask(String appId,Context context){
		boolean isExist = false;
		if (mToast == null) {
			mToast = Toast.makeText(context, EUExUtil.getString("plugin_appstore_load_app_pause"), Toast.LENGTH_SHORT);
		}
		LogUtils.logDebug("isExistTask");
		synchronized (this) {
			LogUtils.logDebug("isExistTask synchronized");
			int taskNum = taskList.size();
			for (int index = 0; index < taskNum; index++) {
				if (taskList.get(index).getTaskId().equals(appId)) {
					AppBean appBean = taskList.get(index).getAppBean();
					AppDownTask task = taskList.get(index);
					int state = taskList.get(index).getAppBean().getState();
					boolean isDown = false;
					//正在下载
					if (state == 1) {
						isDown = true;
					}
					// The wait flag is flipped, not set, so a task that was waiting becomes not
					// waiting before it is cancelled.
					task.setWait(!task.getWait());
					task.cancel(true);
					LogUtils.logDebug("isExistTask "+appBean.getAppName()+":task iscancel: "+task.isCancelled()+" state:"+taskList.get(index).getAppBean().getState());
					AppLocalDataManager.savePauseState(context, appId, true);
					//修改为暂停状态
					AppBeanDao appbeanDao = new AppBeanDao(context);
					appbeanDao.updateAppState(appBean.getAppId(), 2, null);
					// The toast appears only when the task was not in state 1 and the cancel took
					// effect.
					if (!isDown && task.isCancelled()) {
						mToast.show();
					}
					isExist = true;
					break;
				}
			}
		}
		// When no task matches, the stored pause flag for this id is reset to false.
		if (!isExist) {
			AppLocalDataManager.savePauseState(context, appId, false);
		}
		return isExist;
	}

    public  boolean isEmpty() {
        return taskList.size() == 0;
    }
	
	public void addTask(AppDownTask d){
		LogUtils.logDebug("AppDownTask:" + d.hashCode());
		// With MAX_THREAD 4, the fifth task added (size already 4) is the first set to wait.
		if (taskList.size() >= MAX_THREAD) {
			d.setWait(true);
		}
		taskList.add(d);
	}
	
	public void removeTask(AppDownTask d){
		taskList.remove(d);
		// After removal, the task at index MAX_THREAD - 1 is released from waiting, e.g. with 5 tasks
		// left the one at index 3.
		if (taskList.size() >= MAX_THREAD) {
			AppDownTask task = taskList.get(MAX_THREAD - 1);
			task.setWait(false);
		}
	}
	
	public AppBean getTaskInfoByAppId(String appId){
		AppBean appBean = null;
		for(AppDownTask task : taskList){
			if (task.getTaskId().equals(appId)) {
				appBean = task.getAppBean();
				break;
			}
		}
		return appBean;
	}
	
	public AppDownTask getTask(int idx){
		if (idx < 0) {
			return null;
		}
		// A negative index gives null, but an index at or past size() throws from LinkedList.get.
		return taskList.get(idx);
	}
	
	public int size(){
		return taskList.size();
	}
	
	public int indexOf(AppDownTask d){
		return taskList.indexOf(d);
	}
	
	public AppDownTask getFirst(){
		// Throws NoSuchElementException when the list is empty.
		return taskList.getFirst();
	}

}
