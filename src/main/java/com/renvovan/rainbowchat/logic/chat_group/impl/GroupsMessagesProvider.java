/*
 * Keeps each group conversation's in-memory message list bounded and stores group messages in
 * their own table, apart from friend chats. putMessage checks the size before handing off to the
 * parent and trims the oldest entries once the cap is passed. The three database methods share one
 * pattern: look up the logged-in user, open GroupChatHistoryTable, make one call keyed by that
 * user's uid and the group id, then close in finally. Failures are logged and swallowed, so
 * callers never see an exception from them.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.epc.common.util.ReflectHelper;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;

import java.util.ArrayList;

/**
 * 群（或讨论组的）聊天消息数据缓存维护类。
 *
 */
public class GroupsMessagesProvider extends MessagesProvider {
    private static String TAG = GroupsMessagesProvider.class.getSimpleName();

    /**
     * Page size, used only in the cap arithmetic of isOverflow and trimForOverflow.
     */
    private final static int LINE_PER_PAGE = 10;
    /**
     * 群（或讨论组的）聊天时内存中允许存放的最大聊天消息数量为：LINE_PER_PAGE * MAX_PAGE。
     *
     * 以本常量为例：最大可记录5页，每页10条消息记录，则最大能记录的消息数=10*5=50条，
     * 当消息总记录数超出时，只保留最新的50条聊天记录在内存中。
     */
    private final static int MAX_PAGE = 5;


    /**
     * 将指定的消息内容对象添加到列表数据集合中去，内存中的消息超出最大数量时先删除最早的消息。
     *
     * @param context
     * @param mTargetId 本地要保存到的地方，对于消息而言其实含义就是“会话ID”
     * @param ob 需要保存的原始消息内容
     * @see MessagesProvider
     */
    @Override
    public void putMessage(Context context, String mTargetId, Message ob)
    {
        // 是否消息超出了内存最大记录页数，则需要删除旧记录
        boolean isNeedTrim = isOverflow(context, mTargetId);

        Log.d(TAG, "【群聊】当前消息总数="+getMessages(context, mTargetId).getDataList().size()+", 允许的每页行数="+LINE_PER_PAGE+", 最大页数="+MAX_PAGE
                +", 是否溢出？"+ isNeedTrim);

        // 该群（或讨论组）的消息记录超出最大量时裁剪
        if (isNeedTrim)
            trimForOverflow(context, mTargetId);

        // The size check runs before this add, so a list of 60 is trimmed to 50 and then grows to
        // 51.
        super.putMessage(context, mTargetId, ob);
    }

    /**
     * 本方法功能覆盖自父类的 saveToSqlite(...)方法，因为群聊消息存储到的是单独的表里，
     * 要与“好友聊天表”区分开来。
     *
     * @param context context
     * @param mTargetId 存储最终SQLite中的“会话id”，即群聊id
     * @param ob 要存储的消息内容对象
     */
    @Override
    protected void saveToSqlite(Context context, String mTargetId, Message ob)
    {
        //** 非“世界频道”消息才需要保存聊天记录到sqlite
        if(!GroupEntity.isWorldChat(mTargetId))
        {
            // 采用用户信息转接者来获取当前登录用户账号
            RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
            // Rows are keyed by the user uid, so with no logged-in user nothing is written.
            if(localUserInfo == null)
            	return;
 
            // Declared outside the try so that finally can close it. It stays null if getInstance
            // throws, which the null check below handles.
            GroupChatHistoryTable chtable = null;
            try
            {
            	chtable = GroupChatHistoryTable.getInstance(context);
            	chtable.open();
            	chtable.insertHistory(localUserInfo.getUser_uid(), mTargetId, ob);
            	
            }
            catch (Exception e)
            {
            	// A failure in open or insertHistory is only logged and is not retried.
            	Log.w(TAG, e);
            }
            finally
            {
            	try
            	{
            		if (chtable != null)
            			chtable.close();
            	}
            	catch(Exception eeee)
				{
						
				}
            }
        }
    }

    /**
     * 判断群（或讨论组的）内存中的聊天消息数量是否已超出 LINE_PER_PAGE * MAX_PAGE 的页数限制。
     *
     * @param context Context
     * @param mTargetId 本地要保存到的地方，对于消息而言其实含义就是“会话ID”
     * @return true表示已超出最大允许保存的数量，否则：false
     */
    private boolean isOverflow(Context context, String mTargetId)
    {
        // Integer division makes this coarser than a plain size check. 59 / 10 = 5 is not over the
        // limit, but 60 / 10 = 6 is, so trimming starts only at 60 messages.
        return (getMessages(context, mTargetId).getDataList().size() / LINE_PER_PAGE) > MAX_PAGE;
    }

    /**
     * 群（或讨论组的）此方法保留在最大允许的消息范围，超出的部分（最早的消息）将被删除。
     *
     * @param context Context
     * @param mTargetId 本地要保存到的地方，对于消息而言其实含义就是“会话ID”
     */
    private void trimForOverflow(Context context, String mTargetId)
    {
        ArrayListObservable<Message> messages = getMessages(context, mTargetId);

        Log.d(TAG, "【群聊】trim前的消息总数="+getMessages(context, mTargetId).getDataList().size()+"[1]");

        // Number of entries above the cap of 50. With 60 messages this is 10, and removeRange(0,
        // 10) drops indices 0 through 9 at the front of the list.
        int trimLength = (messages.getDataList().size()-LINE_PER_PAGE * MAX_PAGE);
        if (trimLength > 0)
        {
        	// ArrayList.removeRange是protected方法，只能通过反射调用
        	ReflectHelper.invokeMethod(ArrayList.class, messages.getDataList(), "removeRange", new Class[]{int.class, int.class}, new Object[]{0,trimLength}, true);
        }

        Log.d(TAG, "【群聊】trim后的消息总数="+getMessages(context, mTargetId).getDataList().size()+"[2]");
    }

    /**
     * 加载本群的聊天记录到界面数据中（加载前先删除已过期的记录）。
     * @param mTargetId 要加载聊天记录的会话id
     */
    @Override
	protected void loadChatMessageHistory(Context context,ArrayListObservable<Message> adapterData, String mTargetId)
	{
        // With no list to load into, the table is never opened.
        if(adapterData == null)
        	return;

        // 采用用户信息转接者来获取当前登录用户账号
       RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if(localUserInfo == null)
        	return;
         
        GroupChatHistoryTable chtable = null;
        try
        {
        	// Expired rows are deleted before findHistory runs, so the query never returns them.
        	chtable = GroupChatHistoryTable.getInstance(context);
        	chtable.open();

            //** 删除“逻辑已过期”的 “群聊”聊天消息记录
            chtable.deleteOldHistory(localUserInfo.getUser_uid(), mTargetId);

            // 加载本群聊天记录出来显示
            ArrayList<Message> history = chtable.findHistory(localUserInfo.getUser_uid(), mTargetId);
        	// Each record is inserted at index 0, which reverses the order. History [A, B, C] ends
        	// up as C, B, A, ahead of whatever the list already held.
        	if(history != null && history.size() > 0)
         	{
                for(Message h : history)
                    // 将聊天记录加入到界面数据上去：后put的将排在前面
        			adapterData.add(0, h, false);
         	}
        }
        catch (Exception e) 
        {
			Log.w(TAG, e);
		}
        finally
        {
        	try
        	{
        		if (chtable != null)
        			chtable.close();
        	}
        	catch(Exception eeee)
			{
					
			}
        }
	}

    /**
     * Clears only the stored rows for this group and leaves the in-memory list untouched. A null
     * group id returns before any database access.
     */
    @Override
    protected void deleteChatMessageHistory(Context context, String mTargetId)
    {
        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if(localUserInfo == null || mTargetId == null)
            return;

        GroupChatHistoryTable chtable = null;
        try
        {
            chtable = GroupChatHistoryTable.getInstance(context);
            chtable.open();
            // 本地数据库中清空指定的群聊天记录
            chtable.deleteHistory(localUserInfo.getUser_uid(), mTargetId);
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            try
            {
                if (chtable != null)
                    chtable.close();
            }
            catch(Exception eeee)
            {

            }
        }
    }
}
