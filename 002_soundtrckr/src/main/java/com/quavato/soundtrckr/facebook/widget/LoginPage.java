/*
 * Embeds a browser that runs an OAuth login dialog and reports the outcome to one listener. The
 * constructor loads the authorization dialog from the facebook-url property and registers the page
 * for its own progress events. Each progress change checks the current URL. On the redirect URI, a
 * code is exchanged for a token, or error parameters are passed on. A logout page reloads the
 * dialog. A listener must be set before the redirect, or it goes unhandled.
 */
package com.quavato.soundtrckr.facebook.widget;

import com.quavato.soundtrckr.midlet.ui.UIController;
import com.twitterapime.io.HttpRequest;
import com.twitterapime.util.StringUtil;

import java.io.IOException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Facebook Login Page.
 * 
 */
public final class LoginPage extends Browser implements ProgressListener {

  private String appId;
  private String appSecret;
  private String redirectUri;
	private boolean ignoreEvents;
	private boolean ignoreLogoutEvents = false;
	private ILoginPageListener loginListener;
	private String facebookUrl = UIController.getMidlet().getAppProperty("facebook-url");

	
	/**
	 * Returns the value of the given parameter from the query part of a URL
	 * (or from a plain "a=b&c=d" string), or null if it is not present.
	 */
	static String getUrlParamValue( String url, String name ) {
    // Matching on the name plus '=' keeps a parameter such as codex from matching code. Example:
    // cb?code=abc&state=1 with name code reduces to code=abc&state=1, splits into two pairs, and
    // returns abc.
    String pair = name + '=';
    int i = url.indexOf( '?' );

    if( i != -1 ) url = url.substring( i + 1 );

    String[] params = StringUtil.split( url, '&' );

    for( i = 0; i < params.length; i++ ) {
      if( params[ i ].startsWith( pair ) ) {
        return StringUtil.split( params[ i ], '=' )[ 1 ];
      }
    }

    return null;
  }
  
  
  public LoginPage( Composite parent, int style, String appId, String appSecret,
      String redirectUri ) {
    super( parent, style );

    this.appId = appId;
    this.appSecret = appSecret;
    this.redirectUri = redirectUri;


    String url = facebookUrl + "/dialog/oauth?client_id=" + appId +
        "&redirect_uri=" + redirectUri +
		"&display=wap" +
		"&scope=publish_stream,offline_access";
	setUrl(url);
	
	addProgressListener(this);
	}
  
  
  
  public String getAppAuthorizationUrl(){
	  return facebookUrl + "/dialog/oauth?client_id=" + appId +
      "&redirect_uri=" + redirectUri +
	"&display=wap" +
	"&scope=publish_stream,offline_access";
  }
  
  public void addLoginListener(ILoginPageListener listener){
	  this.loginListener = listener;
  }

  public void changed(ProgressEvent event) {
	  String url = getUrl();
	  
	  // The redirect is handled only once, because the flag set below is never cleared.
	  if (!ignoreEvents && loginListener != null && url.startsWith(redirectUri)) {
		 	      String code;
		 	
		 	          // Set before the blocking token request, so further progress events on the
		 	          // same page cannot start a second exchange.
		 	          ignoreEvents = true;
		 	
		 	          if (url.indexOf("code=") != -1) {
		 	              code = getUrlParamValue(url, "code");
		 	
		 	              try {
		 	                  String token = requestToken(code);
		 	                  loginListener.onAuthorize(token);
		 	              } catch (IOException e) {
		 	                  loginListener.onFail("error_access_token",
		 	                          e.getMessage());
		 	                  
		 	              }
		 	          } else if (url.indexOf("error_reason=") != -1) {
		 	              String error = getUrlParamValue(url, "error_reason");
		 	              String description = getUrlParamValue(url,
		 	                      "error_description");
		 	              // A user_denied reason goes to onAccessDenied; any other reason goes to
		 	              // onFail with its code.
		 	              if ("user_denied".equals(error)) {
		 	                  loginListener.onAccessDenied(description);
		 	              } else {
		 	                  loginListener.onFail(error, description);
		 	              }
		 	          } else {
		 	        	  System.out.println("In illegal station exception");
		 	        	  
		 	          }
	  } else if (!ignoreLogoutEvents && loginListener != null && url.startsWith(facebookUrl + "/logout")){
			 // Set before reloading, so only the first logout visit triggers a reload and later
			 // progress events cannot repeat it.
			 ignoreLogoutEvents = true;
			 this.setUrl(getAppAuthorizationUrl());
			 this.refresh();
	  }	   
	}
  /**
   * SWT rejects subclasses of Browser unless checkSubclass is overridden; this empty body lets
   * LoginPage extend it.
   */
  protected void checkSubclass() {
  }
  public void completed(ProgressEvent event) {
	  System.out.println("Completed Event in Browser. " + event.toString());
  }
  /**
   * Exchanges the authorization code for an access token.
   */
  protected String requestToken( String code )
    throws IOException {
	  
	  String url =facebookUrl + "/oauth/access_token?client_id=" + appId +
      "&redirect_uri=" + redirectUri + 
      "&client_secret=" + appSecret +
      "&code=" + code;
      
      String ret;
      HttpRequest c = new HttpRequest( url );
      try {
          ret =c.send().getBodyContent();
      }
      finally {
          // Closed in finally so the connection is released even when send or reading the body
          // throws.
          c.close();
      }

      // The response body is parsed as a plain a=b&c=d string; without an access_token pair the
      // listener receives null.
      return getUrlParamValue(ret, "access_token");
}
}
