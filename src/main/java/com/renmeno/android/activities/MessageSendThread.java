/*
 * Thread that sends one chat message through the chat activity's static client, keeping the send
 * off the caller's thread.
 */
package com.renmeno.android.activities;

final class MessageSendThread extends Thread {
   private final String message;


   MessageSendThread(String message) {
      this.message = message;
   }

   @Override
   public final void run() {
      IRemoteControlChatActivity.chatClient.sendMessage(this.message);
   }
}
