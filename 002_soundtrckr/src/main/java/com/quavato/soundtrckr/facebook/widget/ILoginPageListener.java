package com.quavato.soundtrckr.facebook.widget;

/**
 * Interface for login events listener.
 */
public interface ILoginPageListener {

  /**
   * Called when request token has succeeded.
   * 
   * @param code
   */
  void onLogin( String code );

  /**
   * Called when access token has succeeded.
   * 
   * @param token
   */
  void onAuthorize( String token );

  /**
   * Called when authorization/authentication has failed.
   * 
   * @param error
   * @param description
   */
  void onFail( String error, String description );
	/**
	 * Called instead of onFail when the redirect carries error_reason "user_denied"; the
	 * description may be null.
	 */
	void onAccessDenied( String description );
}
