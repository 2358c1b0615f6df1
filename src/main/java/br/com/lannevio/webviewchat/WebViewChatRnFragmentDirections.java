/*
 * Builds argument-free navigation directions from the chat screen, each static factory wrapping
 * one action id in an ActionOnlyNavDirections.
 */
package br.com.lannevio.webviewchat;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class WebViewChatRnFragmentDirections {
  /**
   * Private, so the class is never instantiated and only its static factories are used.
   */
  private WebViewChatRnFragmentDirections() {
  }

  public static NavDirections actionChatFragmentToDashboardFragment() {
    return new ActionOnlyNavDirections(R.id.action_chat_fragment_to_dashboard_fragment);
  }

  public static NavDirections actionChatFragmentToConfigFragment() {
    return new ActionOnlyNavDirections(R.id.action_chat_fragment_to_config_fragment);
  }
}
