/*
 * Acts as a static gateway to a backend HTTP API. Feature methods for videos, search, watch
 * history, login, sign-up, user updates, reports and feedback mail each build alternating
 * key/value arguments and pass them to sendRequest. sendRequest turns those pairs into an encoded
 * query string and hands off to executeRequest, which logs the request, rejects a request ID that
 * is already marked ongoing, and starts an ApiRequestTask. Request IDs 0 to 7 are tracked in the
 * shared ongoingRequests and pendingTasks arrays through setRequestActive. Form maps get their
 * signature only after every other entry has been put.
 */
package app.content;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Patterns;

import core.AppContext;
import text.MessageBuilder;
import app.http.BaseRequest;
import app.http.HttpConnector;
import logging.Logger;
import app.mail.MailResponseHandler;
import app.timer.PeriodicTimer;
import content.RequestTask;
import network.LinkMonitor;
import prefs.AppPrefs;
import app.security.RequestSigner;
import common.RequestMethods;
import app.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.ServiceConfigurationError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tube.glat.GlatTubeApp;

public final class ApiClient {
  public static final String logTag=ApiClient.class.getSimpleName();
  
  public static PeriodicTimer requestTimer;
  
  //Ongoing requests:
  public static boolean[] ongoingRequests=new boolean[8];
  /**
   * Runs parallel to ongoingRequests and is indexed by request ID. It holds the task that marked a
   * slot active, so setRequestActive can ignore a stale task that tries to clear a slot it no
   * longer owns. Both arrays have length 8, so IDs such as 9 or 110 to 112 are never tracked and
   * never deduplicated.
   */
  public static BaseRequest[] pendingTasks=new BaseRequest[8];
  
  /**
   * Signature-generator object.<br>
   */
  public static RequestSigner signer=new RequestSigner();
  
  /**
   * Receives the raw response text together with the request ID it belongs to, so one handler can
   * serve several request kinds.
   */
  public interface ResponseHandler {
    public Object handle(String response, int request_id);
  }
  
  /**
   * The root URL of the server.<br>
   */
  public static final String rootUrl=AppContext.decrypt("",null);
  
  /**
   * Server end-points.<br>
   */
  public static final String mediaUrl;
  public static final String userUrl;
  public static final String apiUrl;
  public static final String postUrl;
  public static final String feedbackUrl;
  static {
    // Every endpoint is the base URL plus "/" plus its own segment, all computed once when the
    // class loads.
    String baseUrl=AppContext.decrypt("",null);
    mediaUrl=baseUrl+"/"+AppContext.decrypt("",null);
    userUrl=baseUrl+"/"+AppContext.decrypt("",null);
    apiUrl=baseUrl+"/"+AppContext.decrypt("",null);
    postUrl=baseUrl+"/"+AppContext.decrypt("",null);
    feedbackUrl=baseUrl+"/"+AppContext.decrypt("",null);
  }
  
  /**
   * Server connection default-options.<br>
   */
  public static final HttpConnector.Config defaultOptions=new HttpConnector.Config(0);
  /**
   * One map shared by every request that has no form data, so any entry put into it would be sent
   * with all later requests.
   */
  public static final HashMap<String,String> emptyParams=new HashMap<String,String>();
  
  /**
   * Default response-handler object.<br>
   */
  public static ResponseHandler defaultHandler=new DefaultResponseHandler();
  
  //Sends a request; the additional parameters are appended to the URL as a query-string, and form-data makes it a POST:
  public static boolean sendRequest(int requestID, String url, HashMap<String,String> params, ResponseHandler handler, Object... additionalParams) {
    // Arguments must come in key/value pairs. For example, 3 items are logged and make the call
    // return false without sending anything. A null array is allowed and adds no query string.
    if(additionalParams!=null && (additionalParams.length%2)!=0) {
      Logger.error(logTag,"API: Number of input parameters is "+additionalParams.length+" - not even!");
      return(false);
    }
    StringBuilder sb=new StringBuilder(url);
    if(additionalParams!=null) {
      for(int i=0;i<additionalParams.length;i+=2) {
        if(additionalParams[i]!=null && additionalParams[i+1]!=null) {
          // Pairs with a null key or value are dropped, which lets callers pass optional values
          // inline. Keys and values are UTF-8 URL-encoded, so ("Page",2) as the first pair becomes
          // "?Page=2".
          sb.append((i==0?"?":"&")).append(encodeQueryComponent(additionalParams[i])).append("=").append(encodeQueryComponent(additionalParams[i+1]));
        }
      }
    }
    // Method code 1 is used when there is no form data (null or empty map) and code 2 otherwise.
    // executeRequest resolves these codes through RequestMethods.nameOf.
    return(executeRequest(sb.toString(),requestID,(params==null || params.size()==0?1:2),params,handler));
  }
  
  //Encodes a single query-string key or value:
  private static String encodeQueryComponent(Object value) {
    try {
      // UTF-8 is always supported by the JVM, so the checked exception cannot occur and is
      // rethrown unchecked. The caller has already excluded null values.
      return(URLEncoder.encode(value.toString(),"UTF-8"));
    }
    catch(UnsupportedEncodingException Error) {
      throw(new IllegalStateException(Error));
    }
  }
  
  //Appends the action and the user's credentials to the request parameters:
  public static boolean sendWithExtras(int requestID, int userId, String password, ResponseHandler handler, String action, HashMap<String,String> params, Object... additionalParams) {
    // Three pairs (action, user ID, password) are appended after the caller's pairs, so the
    // caller's pairs lead the query string. additionalParams must not be null, because
    // Arrays.copyOf would throw; an empty varargs call passes an empty array.
    Object[] extraParams={"",action,"",userId,"",password};
    Object[] allParams=Arrays.copyOf(additionalParams,additionalParams.length+extraParams.length);
    System.arraycopy(extraParams,0,allParams,additionalParams.length,extraParams.length);
    return(sendRequest(requestID,apiUrl,params,handler,allParams));
  }
  
  //Fetches videos of a specific category, or all recent videos:
  public static boolean fetchRecentVideos(int categoryId, int page) {
    // A negative category means all recent videos, deduplicated and limited by age from the
    // preference "recent_videos_max_age" (default 45 days). A category of 0 or more sets days to
    // -1, so no date limit is sent.
    final boolean unique=(categoryId<0);
    int days=(categoryId>=0?-1:AppPrefs.userPrefs().getInt("recent_videos_max_age",45));
    Date validDate=null;
    if(days>0) {
      Calendar cal=new GregorianCalendar();
      // Moves the calendar back by the age. With 45, the limit is 45 days before now. A preference
      // of 0 or less leaves validDate null, and the null oldestDate pair is then dropped by
      // sendRequest.
      cal.add(Calendar.DAY_OF_MONTH,-days);
      validDate=cal.getTime();
    }
    // Uses request ID 2 with no form data, so it goes out as method code 1 through defaultHandler,
    // 50 items per page.
    return(sendRequest(2,userUrl,
        null,null,
        "",categoryId,
        "",50,
        "Page",page,
        "unique",unique,
        "oldestDate",(days>0?DateUtils.format(validDate,"yyyy-MM-dd HH:mm:ss"):null),
        "uid",UserSettings.UserInfo.getUserId(),
        "",UserSettings.UserInfo.getEncryptedPassword()));
  }
  
  //Sends a feedback-email with the specified parameters:
  public static boolean sendFeedbackEmail(Context context, boolean forTech, int rating, String review, String name, String email, String action) {
    // name and email must be non-null because they are trimmed. forTech selects the subject, the
    // body format and the remote-config key for the target address.
    String subject;
    name=name.trim();
    email=email.trim();
    if(forTech) {
      subject="GlatTube Android App [r2.0.2]: User Review";
      // A non-empty name takes precedence over the email in the subject; the email is used only
      // when the name is blank.
      if(name.length()>0) subject+=""+name;
      else if(email.length()>0) subject+=" from "+email;
    }
    else {
      subject="\u05d2\u05dc\u05d0\u05d8\u05d9\u05d5\u05d1: \u05de\u05e9\u05d5\u05d1 \u05d1\u05e2\u05e0\u05d9\u05d9\u05e0\u05d9 \u05ea\u05d5\u05db\u05df";
      if(name.length()>0) subject+=""+name;
      else if(email.length()>0) subject+=""+email;
    }
    String userEmail=UserSettings.UserInfo.getEmail();
    StringBuilder msgBodyText=new StringBuilder();
    String memoryUsage;
    // The technical report is HTML: account fields, rating, the review with its newlines removed,
    // device details, then memory figures.
    if(forTech) {
      msgBodyText.append("<u><b>User-Account Info</b></u><br><b>User ID:</b> ").append(UserSettings.UserInfo.getUserId());
      msgBodyText.append("").append(userEmail==null?"":userEmail);
      msgBodyText.append("").append(UserSettings.UserInfo.getDisplayName());
      msgBodyText.append("").append(name);
      msgBodyText.append("").append(email);
      msgBodyText.append("<br><b>Store-Rate-Request Action:</b> ").append(action);
      msgBodyText.append("<br><b>Rating:</b> ").append(rating);
      msgBodyText.append(" stars<br><b>Review:</b><blockquote>").append(review.replace("\n","")).append("</blockquote><br>");
      DisplayMetrics displayMetrics=Resources.getSystem().getDisplayMetrics();
      String systemInfo="Device Info:\n------------\n";
      systemInfo+="Brand: "+Build.BRAND+"\n";
      systemInfo+="Device: "+Build.DEVICE+"\n";
      systemInfo+="Model: "+Build.MODEL+"\n";
      systemInfo+="Product: "+Build.PRODUCT+"\n";
      systemInfo+="Manufacturer: "+Build.MANUFACTURER+"\n";
      systemInfo+="Hardware: "+Build.HARDWARE+"\n";
      systemInfo+="Radio F/W Version: "+Build.getRadioVersion()+"\n";
      systemInfo+="Kernel: "+System.getProperty("os.version")+"\n";
      systemInfo+=""+Build.ID+"\n";
      systemInfo+="Display-Name: "+Build.DISPLAY+"\n";
      systemInfo+=""+Build.USER+"@"+Build.HOST+"\n"+"\n";
      systemInfo+="Display Metrics:\n";
      systemInfo+=""+""+displayMetrics.density+"";
      double density=displayMetrics.density;
      if(density>=4.0) systemInfo+="";
      else if(density>=3.0) systemInfo+="";
      else if(density>=2.0) systemInfo+="";
      else if(density>=1.5) systemInfo+="";
      else if(density>=1.0) systemInfo+="";
      else systemInfo+="";
      systemInfo+=")\n";
      systemInfo+="Density = "+displayMetrics.densityDpi+"[DPI]\n";
      systemInfo+="X/Y Density = "+displayMetrics.xdpi+"/"+displayMetrics.ydpi+"[DPI]\n";
      systemInfo+="Width/Height = "+displayMetrics.widthPixels+"/"+displayMetrics.heightPixels+"";
      // Physical size is pixels divided by DPI on each axis. For 1080x1920 at 420 DPI, that gives
      // 2.571 and 4.571 inches, and a diagonal of sqrt(6.612+20.898), about 5.245 inch.
      double widthInches=(double)displayMetrics.widthPixels/displayMetrics.xdpi;
      double heightInches=(double)displayMetrics.heightPixels/displayMetrics.ydpi;
      systemInfo+="Diagonal Length = "+String.format(Locale.ENGLISH,"%.3f[inch]\n",Math.sqrt(heightInches*heightInches+widthInches*widthInches));
      systemInfo+="\n";
      systemInfo+="";
      systemInfo+="--------\n";
      systemInfo+="Release: "+Build.VERSION.RELEASE+"\n";
      systemInfo+="SDK: "+Build.VERSION.SDK_INT+"\n";
      systemInfo+="Locale | Language: "+Locale.getDefault().getISO3Country()+" | "+Locale.getDefault().getDisplayLanguage()+"\n";
      // Newlines are stripped so the plain-text block does not add raw line breaks to the HTML
      // body.
      msgBodyText.append(systemInfo.replace("\n",""));
      // Any failure while reading memory info is caught and leaves memInfo null, so the report is
      // still sent.
      ActivityManager.MemoryInfo memInfo=null;
      try {
        memInfo=new ActivityManager.MemoryInfo();
        ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
      }
      catch(Exception Error) { Error.printStackTrace(); memInfo=null; }
      if(memInfo==null) memoryUsage=null;
      else memoryUsage="Mem Total/Free/TH: "+(memInfo.totalMem/1048576L)+"/"+(memInfo.availMem/1048576L)+"/"+(memInfo.threshold/1048576L);
    }
    else {
      msgBodyText.append("").append(review);
      msgBodyText.append("").append("2.0.2");
      msgBodyText.append("").append(UserSettings.UserInfo.getUserId());
      msgBodyText.append("").append(userEmail==null?"":userEmail);
      msgBodyText.append("").append(name);
      msgBodyText.append("").append(email);
      memoryUsage="";
    }
    String messageBody=msgBodyText.append(memoryUsage).toString();
    final String TargetEmailTag=(forTech?"target_email_address_for_tech_issues":"target_email_address_for_content_issues");
    // The recipient comes from remote config, under the key chosen by forTech.
    final String SpecificEmail=AppPrefs.getRemoteConfig().getString(TargetEmailTag,(forTech?"":""));
    HashMap<String,String> params=new HashMap<String,String>();
    params.put("",SpecificEmail); //Global setting
    params.put("senderName","GlatTube App");
    // When the entered address does not match the email pattern, replies go to the account's
    // stored email instead.
    if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) email=UserSettings.UserInfo.getEmail();
    params.put("replyToAddr",email);
    // A blank name becomes null; HashMap accepts the null value.
    if(name.length()<=0) name=null;
    params.put("replyToName",name);
    params.put("subject",subject);
    params.put("body",messageBody);
    // The signature must be added last so that it covers every other entry; anything put
    // afterwards would be unsigned.
    params.put("signature",signer.sign(params));
    // Request ID 7 is tracked, so a second feedback mail is rejected while one is still ongoing.
    return(sendRequest(7,AppContext.decrypt("",null),params,new MailResponseHandler(8)));
  }
  
  //Returns the current Network Connection-Status:
  public static boolean isNetworkConnected(final LinkMonitor.Reporter.LinkStateListener connectionCheckListener) {
    // Throws ServiceConfigurationError when the connectivity service is missing, and returns false
    // when there is no active or connected network. With a listener, it also starts an
    // asynchronous RequestTask against rootUrl and returns true at once; the check's result
    // reaches the listener, not the caller.
    Context context=GlatTubeApp.instance;
    ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni=(cm!=null?cm.getActiveNetworkInfo():null);
    if(cm==null) {
      Logger.error("","getConnectivityManager: Connectivity-Manager system-service is not available!");
      throw(new ServiceConfigurationError("Connectivity-Manager system-service is not available"));
    }
    if(ni==null || !ni.isConnected()) return(false);
    if(connectionCheckListener!=null) {
      //A Connection-Check is created for the listener:
      new RequestTask(rootUrl,defaultOptions,connectionCheckListener).execute(new HashMap[]{emptyParams});
    }
    return(true);
  }
  
  //Parses/prints a JSON-response to the log, returning a status:
  public static boolean handleJsonResponse(String jsonData, String logTag) {
    // Returns false only when jsonData is not a JSON object or lacks the status fields.
    try {
      return(logStatusResponse(new JSONObject(jsonData),logTag));
    }
    catch(JSONException Error) {
      Logger.error(logTag,"logErrorResponse: JSON-Parsing Error: "+Error.toString());
      Error.printStackTrace();
      return(false);
    }
  }
  
  //Parses/prints a JSON-response's status into a readable string for the log:
  public static boolean logStatusResponse(JSONObject json, String logTag) {
    try {
      // status, code and message are required, while internalErrNo is optional and logged as null
      // when absent. Returning true means the fields were present, not that the server reported
      // success.
      String statusText=json.getString("status");
      int errorCode=json.getInt("code");
      String message=json.getString("message");
      Integer internalErrorNo=(json.has("internalErrNo")?Integer.valueOf(json.getInt("internalErrNo")):null);
      Logger.error(ApiClient.logTag,"Status = "+statusText+", Error-Code = "+errorCode+", Message = "+message+", Internal Error-Num = "+internalErrorNo);
      return(true);
    }
    catch(JSONException Error) {
      Logger.error(logTag,"logErrorResponse: JSON-Parsing Error: "+Error.toString());
      Error.printStackTrace();
      return(false);
    }
  }
  
  //Submit search query for videos, and aborting any previous search:
  public static boolean searchVideos(String phrase, int limitTo, int page) {
    // Search always uses slot 5. A running search is cancelled, and its slot is cleared using its
    // own task reference so setRequestActive accepts the release. That keeps executeRequest from
    // rejecting the new search as a duplicate.
    final int uid=UserSettings.UserInfo.getUserId();
    final String encryptedPasswordHash=UserSettings.UserInfo.getEncryptedPassword();
    //Abort ongoing request if exists:
    boolean searchOngoing=(5 < ongoingRequests.length &&
      ongoingRequests[5]);
    if(searchOngoing) {
      pendingTasks[5].cancel();
      setRequestActive(5,false,pendingTasks[5]);
    }
    if(searchOngoing) Logger.warn(logTag,"search: Previous search operation has been aborted");
    // Sent as signed form data of type "search" on the videos table.
    return(postRequest(5, null, "search",
        "table","videos",
        "phrase",phrase,
        "method",MessageBuilder.searchMethodName(1),
        "", Integer.valueOf(limitTo),
        "Page", Integer.valueOf(page),
        "uid", Integer.valueOf(uid),
        "", encryptedPasswordHash ));
  }
  
  //Adds a watched video into user history-table:
  public static boolean updateWatchHistory(Object... history) {
    // The history pairs come first, followed by uid and password. Request ID 9 is outside the
    // tracked range, so overlapping updates are all sent.
    Object[] params={"uid",String.valueOf(UserSettings.UserInfo.getUserId()),"",UserSettings.UserInfo.getEncryptedPassword()};
    Object[] finalParams=Arrays.copyOf(history,history.length+params.length);
    System.arraycopy(params,0,finalParams,history.length,params.length);
    return(postRequest(9,null,"updateWatchHistory",finalParams));
  }
  
  //A high level POST method:
  public static boolean postRequest(int requestID, final ResponseHandler onSuccessListener, String type, Object... inputData) {
    // inputData must have an even length. Pairs with a null key or value are skipped, and every
    // value is stored as its toString.
    HashMap<String, String> params=new HashMap<String, String>();
    params.put("type", type);
    for(int i=0;i<inputData.length;i+=2) {
      if(inputData[i]==null || inputData[i+1]==null) continue;
      params.put(inputData[i].toString(), inputData[i+1].toString());
    }
    // Signed after all entries are in; the non-empty map makes sendRequest use method code 2
    // against postUrl.
    params.put("signature",signer.sign(params));
    return(sendRequest(requestID,postUrl,params,onSuccessListener));
  }
  
  //Sends a request with the user's credentials:
  public static boolean sendWithUserInfo(int requestID, String action, HashMap<String,String> params, ResponseHandler handler, Object... additionalParams) {
    return(sendWithExtras(requestID,UserSettings.UserInfo.getUserId(),UserSettings.UserInfo.getEncryptedPassword(),handler,action,params,additionalParams));
  }
  
  //Fetches the user's watch-history:
  public static void fetchWatchHistory(Date oldestDate, long maxLimitID) {
    // Request ID 4 with at most 30 records below maxLimitID; the boolean result is not returned.
    sendWithUserInfo(4,"getWatchHistory",null,null,"oldestDate",DateUtils.format(oldestDate,"yyyy-MM-dd HH:mm:ss"),"belowID",Long.valueOf(maxLimitID),"maxRecords",Integer.valueOf(30));
  }
  
  //Computes an internal hashcode to verify authentication (sum of the characters times the length):
  public static int computeAuthHash(String id) {
    // Adds the character codes and multiplies by the length, so "ab" gives (97+98)×2 = 390. An
    // empty string gives 0, and long strings can wrap past int range.
    int length=id.length();
    int sum=0;
    for(int i=0;i<length;i++) sum+=id.charAt(i);
    return(sum*length);
  }
  
  //Reports a problematic/inappropriate video:
  public static boolean reportVideo(int requestID, int videoID, String reason, final ResponseHandler callback) {
    // Uses the caller's request ID, so the caller controls whether the report is deduplicated.
    return(sendWithExtras(requestID,UserSettings.UserInfo.getUserId(),UserSettings.UserInfo.getEncryptedPassword(),callback,"queryVideoReport",null,"",Integer.valueOf(videoID),"",reason));
  }
  
  
  //Marks the specified request-ID as active or inactive:
  public static void setRequestActive(int requestID, boolean active, BaseRequest requestRef) {
    // IDs of 8 or more are ignored. Activation always overwrites the slot, but deactivation
    // happens only when requestRef is the task currently stored, so a replaced task finishing late
    // leaves the newer task's flag intact.
    if(requestID>=ongoingRequests.length) return;
    if(!active && requestRef!=pendingTasks[requestID]) return;
    ongoingRequests[requestID]=active;
    pendingTasks[requestID]=(!active?null:requestRef);
  }
  
  //Updating user-info on server:
  public static boolean updateUser(int userId, String password, ResponseHandler onSuccessListener, Object... params) {
    // With no pairs it returns false without sending. The signature covers only the user fields;
    // the action and credentials travel in the query string. Request ID 112 is untracked.
    if(params.length==0) return(false);
    HashMap<String,String> inputData=new HashMap<String,String>();
    for(int i=0;i<params.length;i+=2) {
      if(params[i]!=null && params[i+1]!=null) {
        inputData.put(params[i].toString(),params[i+1].toString());
      }
    }
    inputData.put("signature",signer.sign(inputData));
    return(sendWithExtras(112,userId,password,onSuccessListener,"updateUserInfo",inputData));
  }
  
  //Verifying log-in info with the server:
  public static boolean login(String email, String password, String googleId, ResponseHandler onSuccessListener) {
    // A non-empty Google ID takes precedence; without one, a non-empty password is required or the
    // call returns false. The auth value is computeAuthHash of whichever credential was used,
    // added before signing.
    boolean google=(googleId!=null && googleId.length()>0);
    if(!google && (password==null || password.length()==0)) return(false);
    HashMap<String,String> inputData=new HashMap<String,String>();
    inputData.put("email",email);
    int auth=0;
    if(google) { inputData.put("google_id",googleId); auth=computeAuthHash(googleId); }
    else { inputData.put("",AppContext.decrypt(password,null)); auth=computeAuthHash(password); }
    inputData.put("auth",String.valueOf(auth));
    inputData.put("signature",signer.sign(inputData));
    return(sendWithUserInfo(111,"login",inputData,onSuccessListener));
  }
  
  //Registering a new user with the server:
  public static boolean signUp(String fName, String lName, String email, boolean isMale, String password, String googleId, ResponseHandler onSuccessListener) {
    // Same credential rules as login, plus name, email and gender ("1" or "0"). It is sent under
    // untracked request ID 110 with the stored user ID and password appended.
    boolean google=(googleId!=null && googleId.length()>0);
    if(!google && (password==null || password.length()==0)) return(false);
    HashMap<String,String> inputData=new HashMap<String,String>();
    inputData.put("first_name",fName);
    inputData.put("last_name",lName);
    inputData.put("email",email);
    inputData.put("male",(isMale?"1":"0"));
    int auth=0;
    if(google) { inputData.put("google_id",googleId); auth=computeAuthHash(googleId); }
    else { inputData.put("",AppContext.decrypt(password,null)); auth=computeAuthHash(password); }
    inputData.put("auth",String.valueOf(auth));
    inputData.put("signature",signer.sign(inputData));
    return(sendWithUserInfo(110,"signin",inputData,onSuccessListener));
  }
  
  //Parses the video-objects of the provided JSON and appends them to the result-set of the matching search:
  public static void loadSearchResults(String json) {
    // step ends as -1 after a failure before counting, -2 when the phrase matches neither the
    // current search nor a cached one, and otherwise the size change. Locking SearchResults.class
    // serialises this update with other code holding that lock.
    int step=-1;
    synchronized(SearchResults.class) {
      ResultSet results=null;
      int prevSize=-1;
      try {
        JSONObject jObj=new JSONObject(json);
        String phrase=jObj.getString("phrase");
        if(SearchResults.current!=null && SearchResults.current.query.equals(phrase)) results=SearchResults.current;
        else {
          String afterSearch="";
          if(SearchResults.current!=null) afterSearch+=" (after \""+SearchResults.current.query+"\")";
          Logger.warn(SearchResults.logTag,"loadResults: Received results (for \""+phrase+"\") are not for the current search"+afterSearch);
          // Results for an older phrase are still applied to its cached result set so they are not
          // lost.
          results=SearchResults.cache.getValue(phrase);
        }
        if(results==null) {
          Logger.warn(SearchResults.logTag,"loadResults: Received results for a non-active search (after \""+phrase+"\")");
          step=-2;
        }
        else {
          prevSize=results.size();
          JSONArray videoObjects=jObj.getJSONArray("videos");
          int count=videoObjects.length();
          ArrayList<Video> newVideos=new ArrayList<Video>();
          for(int i=0;i<count;i++) {
            try {
              // A malformed video entry is logged and skipped, so one bad item does not drop the
              // whole page.
              newVideos.add(new Video(videoObjects.getJSONObject(i)));
            }
            catch(Exception Error) { Logger.error(SearchResults.logTag,"loadResults: JSON Parsing/Appliance Error on Video #"+i+": "+Error.toString()); }
          }
          results.setVideos(newVideos);
        }
      }
      catch(JSONException Error) {
        // A valid object without phrase or videos may be a server status reply, so it is parsed
        // again and logged as a status.
        if(!handleJsonResponse(json,SearchResults.logTag)) Logger.error(SearchResults.logTag,"loadResults: JSON-Parsing Error: "+Error.toString());
      }
      catch(Exception Error) {
        Logger.error(SearchResults.logTag,"loadResults: Error: "+Error.toString());
        Error.printStackTrace();
      }
      // prevSize stays -1 when no result set was found. For example, 50 existing and 20 added
      // gives step 20, and ChangeRange(50,20) is published only when this set is the current
      // search.
      if(results!=null && prevSize>=0) {
        step=results.size()-prevSize;
        if(results==SearchResults.current) SearchResults.changes.setValue(new ChangeRange(prevSize,step));
      }
    }
    Logger.info(logTag,"updateSearchResults: "+step+" results on received JSON");
  }
  
  
  //Executes an API server-request (prepares and sends it to the backend server):
  public static boolean executeRequest(String url, int requestID, int method, HashMap<String,String> params, ResponseHandler onSuccessListener) {
    //Query-values and form-values carry credentials, so only the URL's path and the form-keys are logged:
    int queryStart=url.indexOf('?');
    Logger.info(logTag,"API: URL="+(queryStart<0?url:url.substring(0,queryStart))+", Request-ID="+requestID+", Method="+RequestMethods.nameOf(method)+", Data="+(params==null?null:params.keySet()));
    // A duplicate of a tracked ongoing ID returns false before any task is created. This method
    // does not set the flag itself.
    if(requestID<ongoingRequests.length && ongoingRequests[requestID])
        { Logger.warn(logTag,"A server-request of ID "+requestID+" is already ongoing. This fetch-request is being ignored."); return(false); }
    // The fallback handler is a public mutable field, so the exception fires only if
    // defaultHandler has been set to null.
    if(onSuccessListener==null) onSuccessListener=defaultHandler;
    if(onSuccessListener==null) throw(new NullPointerException("No server-response handler was defined"));
    // A null form map is replaced with the shared empty map, and the result of execute is returned
    // as is.
    return((new ApiRequestTask(url,method,defaultOptions,requestID,onSuccessListener)).execute(new HashMap[]{params==null?emptyParams:params}));
  }
  
}
