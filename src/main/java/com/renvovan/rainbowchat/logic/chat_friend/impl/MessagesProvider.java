/*
 * Keeps each friend's chat messages in an in-memory observable list keyed by friend uid. Each list
 * is filled from the local SQLite chat history on first access and written back as messages are
 * added. putMessage goes through getMessages, so the first touch of a friend loads history before
 * the new message is appended and then saved. Because the save comes after that load, the new
 * message is not also read back from the database as a duplicate. Messages with a protocol
 * fingerprint also sit in a ghost map until friendReceivedMessage or sendToFriendFaild removes
 * them, leaving the still-unacknowledged ones there for QoS code.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 本类主要负责好友聊天信息的保存.<br>
 * <br>
 * <b>特需注意</b>：本类的方法没有做线程同步，所以，如果调用本类的方法，必须由调用者自行保证线程安全性，
 * 以防数据逻辑错误.<br>
 */
public class MessagesProvider
{
	private final static String TAG = MessagesProvider.class.getSimpleName();

	/** 收到的所有聊天信息集合，键是好友的uid */
	private HashMap<String, ArrayListObservable<Message>> allFriendsMessages
	= new HashMap<String, ArrayListObservable<Message>>();
	
	/**
	 * 等待对方发送回来应答的消息幽灵列表。 该列表放的是本类需要QoS机制的消息实体的指纹Map。
     * 此Map存放的是指纹与原聊天消息实体的关系，其实此处只要指纹就行了，但为了方便扩展，此处还是直接干脆存指针了。
	 * 之所以叫“幽灵”，是因为元素放入后一般情况下就不应该再修改，不然会干扰程序逻辑
	 */
	private HashMap<String, Message> allFriendsMessagesGhostForNoReceived = new HashMap<String, Message>();

	/**
	 * 在消息流中插入一条新消息。
	 * 
	 * @param context
	 * @param friendUid
	 * @param message
	 *            新消息实体
	 * @see {@link #getMessages(Context, String)}
	 */
	public void putMessage(Context context, String friendUid, Message message)
	{
		// 先存入内存缓存中
		getMessages(context, friendUid).add(message);
		
		// QoS时用哦
		if(message.getFingerPrintOfProtocal() != null)
		{
			// The ghost map is keyed by fingerprint, so a later message with the same fingerprint
			// replaces the earlier entry.
			allFriendsMessagesGhostForNoReceived.put(message.getFingerPrintOfProtocal(), message);
            Log.w(TAG, "【QoS------------A0】fingerPrint="+message.getFingerPrintOfProtocal()+"已发出，正在放入ghost列表中哦."
                    +allFriendsMessagesGhostForNoReceived.size());
		}

		// 保存到本地DB
		saveToSqlite(context, friendUid, message);
	}
	
	/**
	 * 获取本端维护的与指定uid好友的聊天信息列表（查询操作）。
	 * 
	 * @param context
	 * @param friendUid
	 * @return
	 * @see {@link #putMessage(Context, String, Message)}
	 */
	public ArrayListObservable<Message> getMessages(Context context, String friendUid)
	{
		// Once a list is cached it is never reloaded, even when empty. If the history load fails
		// or no user is logged in, the empty list stays cached for the rest of this provider's
		// life.
		if(allFriendsMessages.get(friendUid) == null)
		{
			ArrayListObservable<Message> messages = new ArrayListObservable<Message>();

			// 先从本地的sqlite读取历史聊天信息数据并显示聊天消息
			loadChatMessageHistory(context, messages, friendUid);
			// 将装载了本地历史数据的List缓存到内存中，以便提高性能
			allFriendsMessages.put(friendUid, messages);
		}
			
		return allFriendsMessages.get(friendUid);
	}
	
	/**
	 * 清空内存中的聊天消息列表及数据库中的聊天记录列表(相当于清空聊天记录和聊天会话列表). </br>
	 * <br>
	 * 因它可能需要删除messages列表和数据库（可选），所以此方法请不要在UI层执行，以免损IO性能导致卡主线程，影响用户体验！<br>
	 * <br>
	 * 
	 * @param context
	 * @param friendUid
	 * @param sqlite
	 *            是否要删除sqlite中的聊天记录
	 */
	public void removeMessages(Context context, String friendUid, boolean sqlite)
	{
		// ** 第1步：清除内存中的聊天记录内容
		ArrayListObservable<Message> messagesFromMemoryCache = allFriendsMessages.get(friendUid);
		// Only the cached list is emptied and its map entry stays. Later getMessages calls return
		// this empty list and do not reload, even when sqlite is false and the rows remain in the
		// database.
		if(messagesFromMemoryCache != null)
			messagesFromMemoryCache.clear();

		// ** 第2步：删除数据库中的聊天记录
		if (sqlite)
		{
			deleteChatMessageHistory(context, friendUid);
		}
	}

	/**
	 * 遍历存贮所有好友聊天信息的hash中的每个好友聊天信息列表（ArrayListObservable对象）， <br>
	 * 然后再用此对象调用notifyObservers以强制刷新UI显示。<br>
	 * 
	 */
	public void notifyAllObserver()
	{
		Set<String> friendsUid = allFriendsMessages.keySet();
		// Every cached list gets an update of type unknow with null data, whether or not it
		// changed.
		for(String uid : friendsUid)
		{
			// 取出该好友聊天信息列表
			ArrayListObservable<Message> aMessage = allFriendsMessages.get(uid);
			// 让观察者List通知自已已数据有了改变，观察者收到后将刷新UI显示
			if (aMessage != null)
				aMessage.notifyObservers(new ArrayListObservable.UpdateDataToObserver<Message>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
		}
	}

	/**
	 * 存入sqlite.(不管聊天消息是我发出的还是我接收到别人的，只要有聊天信息就应该存贮) </br>
	 * 注意：本方法除了可以被调用外，更应该考虑到为什么要留一个protected作用域：那就是子类中，
	 * 比如系统消息，它的需要存储到本地的方式跟普通的文本聊天信息就不一样，所以这里也要 “近水楼台”，
	 * 实现跟本方法相同的功能，这就要通过覆盖本方法了 <br>
	 * 
	 * @param context
	 * @param friendUid
	 * @param message
	 */
	protected void saveToSqlite(Context context, String friendUid, Message message)
	{
		// Without a logged-in user nothing is stored, since each row is keyed by both the local
		// uid and the friend uid.
		RosterElementEntity currentLoginUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(currentLoginUserInfo == null)
		{
			return;
		}
		
		// Any failure in getting, opening or inserting is only logged. close runs in finally and
		// its own exceptions are swallowed, so a write error never reaches putMessage's caller.
		ChatHistoryTable dbTableInstance = null;
		try
		{
			// 取得数据库表引用
			dbTableInstance = ChatHistoryTable.getInstance(context);
			// 打开数据库并插入一条聊天记录
			dbTableInstance.open();
			dbTableInstance.insertHistory(currentLoginUserInfo.getUser_uid(), friendUid, message);
		} catch (Exception e)
		{
			Log.w(TAG, e);
		} finally
		{
			try
			{
				if(dbTableInstance != null)
					dbTableInstance.close();
			} catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * 从sqlite读取当前登录用户与指定friendUid的好友的聊天记录到本地，供APP缓存到内存中进行对外显示.
	 * 注意：本方法内将自动删除过期的聊天记录，以节省磁盘空间.</br>
	 * 注意：本方法除了可以被调用外，更应该考虑到为什么要留一个protected作用域：那就是子类中，
	 * 比如系统消息，它的需要存储到本地的方式跟普通的文本聊天信息就不一样，所以这里也要 “近水楼台”，
	 * 实现跟本方法相同的功能，这就要通过覆盖本方法了 <br>
	 * 
	 * @param context
	 * @param messages
	 *            可用来存贮查询出来的聊天信息
	 * @param friendUid
	 */
	protected void loadChatMessageHistory(Context context, ArrayListObservable<Message> messages, String friendUid)
	{
		// A null target list or a missing logged-in user leaves the list untouched.
		if (messages == null)
			return;
		
		RosterElementEntity currentLoginUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if (currentLoginUserInfo == null)
		{
			return;
		}

		ChatHistoryTable dbTableInstance = null;
		try
		{
			dbTableInstance = ChatHistoryTable.getInstance(context);
			// Expired rows are deleted before the query runs, so they are not loaded into memory.
			dbTableInstance.open();
			// 删除过期的聊天信息记录
			long deletedCount = dbTableInstance.deleteOldHistory(currentLoginUserInfo.getUser_uid(), friendUid);
			Log.i(TAG, "删除与uid:" + friendUid + "的超出存储期限的老聊天消息完成，影响的行数为：" + deletedCount);
			
			// 查询出历史聊天记录
			ArrayList<Message> messagesFromSqlite = dbTableInstance.findHistory(currentLoginUserInfo.getUser_uid(), friendUid);
			// Each row is inserted at position 0, which reverses the query order: rows r1, r2, r3
			// end up in the list as r3, r2, r1.
			if (messagesFromSqlite != null && messagesFromSqlite.size() > 0)
			{
				for (Message dto : messagesFromSqlite)
				{
					// （倒序）
					messages.add(0, dto, false);
				}
				Log.i(TAG, "与uid:" + friendUid + "本地历史记录读取完成，读取的行数为：" + messagesFromSqlite.size());
			} else
			{
				Log.i(TAG, "与uid:" + friendUid + "本地历史记录读取完成，但没有数据记录.");
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		} finally
		{
			try
			{
				if(dbTableInstance != null)
					dbTableInstance.close();
			}
			catch (Exception e)
			{
				// ** no process
			}
		}
	}
	
	/**
	 * 删除当前登录用户与好友friendUid的聊天记录。
	 * 
	 * @param context
	 * @param friendUid
	 */
	protected void deleteChatMessageHistory(Context context, String friendUid)
	{
		RosterElementEntity currentLoginUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if (currentLoginUserInfo == null)
		{
			return;
		}
		
		// A null friendUid skips the delete entirely.
		if (friendUid != null)
		{
			ChatHistoryTable dbTableInstance = null;
			try
			{
				dbTableInstance = ChatHistoryTable.getInstance(context);
				dbTableInstance.open();
				// 删除指定的聊天信息记录
				dbTableInstance.deleteHistory(currentLoginUserInfo.getUser_uid(), friendUid);
				
			} catch (Exception e)
			{
				Log.w(TAG, e);
			} finally
			{
				try
				{
					if(dbTableInstance != null)
						dbTableInstance.close();
				} catch (Exception e)
				{
					// ** no process
				}
			}
		}
	}

	/**
	 * 收到对方的应答时被调用。
	 * 
	 * @param fingerPrint 回执包应答包中的指纹
	 */
	public void friendReceivedMessage(String fingerPrint)
	{
		// The log line is written only when the fingerprint was actually present in the ghost map.
		if(fingerPrint != null && (allFriendsMessagesGhostForNoReceived.remove(fingerPrint) != null))
            Log.w(TAG, "【QoS------------R1】fingerPrint="+fingerPrint+"已收到应答，已从ghost中删除！"
                    +allFriendsMessagesGhostForNoReceived.size());
	}


	public HashMap<String, Message> getAllFriendsMessagesGhostForNoReceived()
	{
		// The live map is returned, so a caller that removes entries changes what this provider
		// treats as unacknowledged.
		return allFriendsMessagesGhostForNoReceived;
	}


	/**
	 * 消息发送超时回调
	 * 
	 * @param fingerPrint
	 *            发送超时的消息包指纹
	 */
	public void sendToFriendFaild(String fingerPrint)
	{
		if(fingerPrint != null)
		{
			// Unlike friendReceivedMessage, this removes and logs whether or not the fingerprint
			// was present.
			allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
			Log.w(TAG, "【QoS------------R2】fingerPrint="+fingerPrint+"未收到应答且超时了，已从ghost中删除！"
                    +allFriendsMessagesGhostForNoReceived.size());
		}
	}
}
