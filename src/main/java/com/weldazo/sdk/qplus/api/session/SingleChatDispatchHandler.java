/*
 * Fans out Android messages to every registered single-chat listener, picking the callback by the
 * message's what code. Listeners are kept in a Vector and changed under the handler's own lock.
 * Delivery overrides dispatchMessage, so handleMessage and any Runnable callbacks posted to this
 * handler are not run; listeners are called on the thread of the handler's Looper.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Handler;
import android.os.Message;

import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;

import java.util.List;
import java.util.Vector;

class SingleChatDispatchHandler extends Handler
{
  List<QPlusSingleChatListener> listeners;

  SingleChatDispatchHandler()
  {
    this.listeners = new Vector();
  }

  /**
   * The contains check and the add share one lock, so a listener is never registered twice even
   * under concurrent calls.
   */
  final void addListener(QPlusSingleChatListener listener) {
    synchronized (this) {
      if (!this.listeners.contains(listener))
        this.listeners.add(listener);
      return;
    }
  }

  final boolean removeListener(QPlusSingleChatListener listener) {
    synchronized (this) {
      return this.listeners.remove(listener);
    }
  }

  final void clearListeners() {
    synchronized (this) {
      this.listeners.clear();
      return;
    }
  }

  @Override
  public void dispatchMessage(Message msg)
  {
    if (this.listeners != null) {
      // Copies the listeners to an array first, so a callback that adds or removes a listener does
      // not disturb this loop.
      Object[] listenerArray = this.listeners.toArray();
      // Any what code without a case returns without calling listeners; each case casts obj to the
      // type its callback expects.
      switch (msg.what) {
      default:
        return;
      case 16:
        for (Object listener : listenerArray) {
          ((QPlusSingleChatListener)listener).onReceiveMessage((QPlusMessage)msg.obj);
        }
        break;
      case 19:
        for (Object listener : listenerArray) {
          ((QPlusSingleChatListener)listener).onStartVoice((QPlusVoiceMessage)msg.obj);
        }
        break;
      case 21:
        QPlusMessage sentMessage = (QPlusMessage)msg.obj;
        for (Object listener : listenerArray) {
          // arg1 of 0 reports success; any other value reports failure.
          if (msg.arg1 == 0)
            ((QPlusSingleChatListener)listener).onSendMessage(true, sentMessage);
          else
            ((QPlusSingleChatListener)listener).onSendMessage(false, sentMessage);
        }
        break;
      case 18: // incoming voice finished
      // Codes 18 and 23 both end in onStopVoice.
      case 23:
        for (Object listener : listenerArray) {
          ((QPlusSingleChatListener)listener).onStopVoice((QPlusVoiceMessage)msg.obj);
        }
        break;
      case 20:
        for (Object listener : listenerArray) {
          ((QPlusSingleChatListener)listener).onRecording((QPlusVoiceMessage)msg.obj, msg.arg1, msg.arg2);
        }
        break;
      case 25:
        for (Object listener : listenerArray) {
          ((QPlusSingleChatListener)listener).onRecordError((RecordError)msg.obj);
        }
      }
    }
  }
}
