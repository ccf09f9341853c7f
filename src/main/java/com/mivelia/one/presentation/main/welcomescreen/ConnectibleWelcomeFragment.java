package com.mivelia.one.presentation.main.welcomescreen;

/**
 * Interface provided by fragments connecting the ONE to be notified when the connection state
 * is modified.
 */
public interface ConnectibleWelcomeFragment {

  /**
   * Called when the connection state is modified.
   * @param isConnecting {@code true} if connection is in progress.
   */
  void setIsConnecting(boolean isConnecting);
}
