/*
 * Keeps QBUser objects in one shared, lazily created SparseArray keyed by each user's integer id.
 * putUsers feeds each listed user through putUser, which does the keying.
 */
package com.aldalix.cache;

import android.util.SparseArray;

import com.quickblox.users.model.QBUser;

import java.util.List;

/**
 * The Class UserCache is used to maintain users for Caching.
 */
public class UserCache 
{

    /** The instance. */
    private static UserCache instance;
    
    /** The users. */
    private SparseArray<QBUser> users;

    /**
     * Instantiates a new user cache.
     */
    private UserCache() 
    {
        users = new SparseArray<QBUser>();
    }

    /**
     * Gets the single instance of UserCache.
     *
     * @return single instance of UserCache
     */
    public static synchronized UserCache getInstance() 
    {
        if (instance == null) 
        {
            instance = new UserCache();
        }
        return instance;
    }

    /**
     * Put user.
     *
     * @param user the user
     */
    private void putUser(QBUser user) 
    {
        // A user whose id is already present replaces the earlier one, so with duplicates in one
        // list the last one wins.
        users.put(user.getId(), user);
    }

    /**
     * Put users.
     *
     * @param usersList the users list
     */
    public void putUsers(List<QBUser> usersList) 
    {
        // An empty list leaves the cache unchanged, and a null list throws NullPointerException.
        for (QBUser user : usersList) 
        {
            putUser(user);
        }
    }
}
