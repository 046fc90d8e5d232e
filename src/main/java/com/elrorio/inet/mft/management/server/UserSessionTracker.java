/*
 * Tracks which sessions each user has open by listening for login and logout events on the given
 * context. Logins append the session to a per-user list, and logouts remove it and drop the list
 * once it is empty, so the map holds only non-empty lists. closeUserSessions removes a user's
 * whole list and closes each session in it. Every access goes through the map's monitor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserSessionTracker implements UserLoginEvent.Handler, UserLogoutEvent.Handler {

   /**
    * Binds both handlers during construction, so tracking starts as soon as the object exists.
    */
   public UserSessionTracker(EventContext context) {
      context.bind(UserLoginEvent.class, this);
      context.bind(UserLogoutEvent.class, this);
   }

   public void handle(UserLoginEvent event) {
      synchronized(this.sessionsByUser) {
         String username = event.getUsername();
         List sessions = (List)this.sessionsByUser.get(username);
         if(sessions == null) {
            sessions = new ArrayList();
            this.sessionsByUser.put(username, sessions);
         }

         // No duplicate check is made, so the same session logged in twice is stored twice.
         sessions.add(event.getSession());
      }
   }

   public void handle(UserLogoutEvent event) {
      synchronized(this.sessionsByUser) {
         String username = event.getUsername();
         List sessions = (List)this.sessionsByUser.get(username);
         if(sessions != null) {
            // List.remove drops only the first matching entry, so a session added twice needs two
            // logouts.
            sessions.remove(event.getSession());
            if(sessions.size() == 0) {
               this.sessionsByUser.remove(username);
            }
         }

      }
   }

   public void closeUserSessions(String username) {
      int flag = DomainDescriptorStore.stopFlag;
      synchronized(this.sessionsByUser) {
         // The list is taken out of the map before any session is closed, so a logout for this
         // user during the loop finds no list and leaves the map unchanged.
         List sessions = (List)this.sessionsByUser.remove(username);
         if(sessions == null) {
            return;
         }

         int index = 0;

         for(int size = sessions.size(); index < size; ++index) {
            ((Session)sessions.get(index)).close();
            if(flag != 0) {
               break;
            }
         }
      }
   }

   private final Map sessionsByUser = new HashMap();
}
