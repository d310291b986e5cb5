/*
 * Holds chat messages per chat id in one shared, lazily created map. putMessages seeds or replaces
 * a chat's list. addMessage only appends to a chat that is already seeded, then stores a fresh
 * copy of that list. getChatIds returns a new set of the current keys, empty when nothing was
 * stored.
 */
package com.aldalix.cache;

import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageCache 
{
    private static MessageCache instance;
    private HashMap<String, ArrayList<QBChatMessage>> messages;

    private MessageCache() 
    {
        messages = new HashMap<String, ArrayList<QBChatMessage>>();
    }

    public static synchronized MessageCache getInstance() 
    {
        if (instance == null) 
        {
            instance = new MessageCache();
        }

        return instance;
    }

    public ArrayList<QBChatMessage> getMessages(String chatId) 
    {
        return messages.get(chatId);
    }

    public void addMessage(String chatId, QBChatMessage message) 
    {
        // A chat id never passed to putMessages has no entry, so the message is dropped without
        // notice.
        List<QBChatMessage> chatMessages = messages.get(chatId);
        if (chatMessages!=null)
        {
            chatMessages.add(message);
            // The message was already added to the old list, so a list handed out earlier by
            // getMessages contains it too, but that list is no longer the map's entry and misses
            // later additions.
            ArrayList<QBChatMessage> arrayList = new ArrayList<QBChatMessage>();
            arrayList.addAll(chatMessages);
            putMessages(chatId, arrayList);
        }
    }

    public void putMessages(String chatId, ArrayList<QBChatMessage> arrayList) 
    {
        messages.put(chatId, arrayList);
    }
    
    public Set<String> getChatIds()
    {
    	Set<String> ids = new HashSet<String>();
    	if(messages.size() != 0)
    	{
    		for (String key : messages.keySet()) 
        	{
    			ids.add(key);
    		}
    	}
    	return ids;
    }
}
