/*
 * Downloads one URL over HTTP on the calling thread, writes the body to a file path or content
 * URI, and saves the response headers in a side cache file so later runs can skip the request,
 * revalidate it or resume it. A caller constructs the task, calls prepare() to resolve the body
 * and header paths and load any cached header, then runs it. run() opens the data connection,
 * drives executeRequest and finally reports through the listener's onChunkDone. executeRequest
 * retries in a loop and calls itself again for 416 responses, auth challenges, rejected content
 * and redirects, each time after reset() clears the per-response state. writeResponseBody streams
 * the body to disk, gunzipping it when needed and appending on 206, and updateCacheHeader saves
 * the headers with a corrected Content-Length; cancellation is a synchronized flag checked between
 * steps.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public final class DownloadTask implements Runnable {

    /**
     * URL as passed in; prepare() expands it to the full URL, and it is what the listener sees in
     * every callback.
     */
    String originalUrl;
    /**
     * Target reported to the listener; when filePath stays empty, writes and deletes go through
     * this URI via the ContentResolver.
     */
    String contentUri = "";
    DownloadCallback listener = null;
    /**
     * Bytes written for the current response body; also cleared before each execute and read
     * afterwards for POST flow accounting, with this task handed to ByteArrayHttpEntity.
     */
    int bytesThisRequest = 0;
    ProgressListener bodyProgressListener = new ChunkProgressReporter(this);
    
    private static String logTag = "DownloadTask";
    
    private String method = HttpGet.METHOD_NAME;
    /**
     * Set through setError: -2 auth failure, -3 network, -4 server maintenance, -5 other HTTP
     * error, -6 rejected content, -7 file write failure, -100 any throwable escaping run().
     */
    private int errorCode = 0;
    private String errorMessage = "";
    private int taskId = -1;
    byte[] postBody = null;
    
    private HttpClient httpClient = null;
    private DownloadManager session;
    private Context context;
    /**
     * Filled by prepare(); each new CachedItemHeader built after a full response saves to this
     * path.
     */
    private String cacheHeaderPath = "";
    private String filePath = "";
    private String destination;
    /**
     * When true, partial files are kept after failure and later requests send a Range header.
     */
    private boolean resume = false;
    boolean reportProgress = false;
    private Header[] responseHeaders = null;
    private int statusCode = HttpStatus.SC_OK;

    private Map extraHeaders = null;
    private String currentUrl = "";
    /**
     * -1 means the default RETRY_LIMIT; a positive value can lower the attempts but never raise
     * them above 5.
     */
    private int retryLimit = -1;
    private boolean cancelled = false;
    private Object tag = null;
    private boolean followRedirects = true;
    private OutputStream outputStream = null;
    private CachedItemHeader cachedHeader = null;
    private int redirectCount = 0;
    /**
     * Cleared for the rest of the task once a redirect leaves the original host, which drops the
     * cookie and passport parameter from later requests.
     */
    private boolean sendCredentials = true;
    private int badContentCount = 0;
    private int authRetryCount = 0;
    private String key = null;
    /**
     * -1 until the first request computes it with checkResumeState; otherwise the byte offset of
     * data already on disk.
     */
    private int rangeStart = -1;
    /**
     * True means the network must be asked; false means the cached or local copy is used and no
     * request is sent.
     */
    private boolean expired = true;
    /**
     * Set when a complete local file is expired, so the request carries If-None-Match or
     * If-Modified-Since from the cached header.
     */
    private boolean conditional = false;
    /**
     * Set once the local file length matched the cached Content-Length; it is never cleared.
     */
    private boolean completed = false;
    private boolean forceRefresh = false;

    private ServiceEnv deviceContext;
    
    private static final int MAX_REDIRECT_COUNT = 10;
    private static final int MAX_BAD_CONTENT_COUNT = 2;
    private static final int MAX_AUTH_FAIL_COUNT = 1;
    private static final int RETRY_LIMIT = 5;

    /**
     * Only stores its arguments, and a null or empty method keeps GET. prepare() must run before
     * run(), because executeRequest reads cachedHeader and starts from currentUrl, which prepare()
     * sets.
     */
    public DownloadTask(ServiceEnv deviceContext,
                        DownloadManager session,
                        String url, 
                        String destination,
                        String method, 
                        byte[] body, 
                        Map headers, 
                        boolean resume, 
                        boolean reportProgress, 
                        DownloadCallback listener) {
        this.deviceContext = deviceContext;
    	this.context = deviceContext.context;
    	this.session = session;
    	if (method != null && method.length() > 0) {
    		this.method = method;
    	}
    	this.postBody = body;
    	this.extraHeaders = headers;
    	this.originalUrl = url;
    	this.destination = destination;
    	this.resume = resume;
    	this.reportProgress = reportProgress;
    	this.listener = listener;
    }

	private void setError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Sends one request for url with up to limit attempts. It calls itself again for a 416, an
	 * auth challenge, rejected content or a redirect, and breaks its own loop after each such
	 * call, so the innermost call decides the final statusCode and error. extra overrides the
	 * default headers.
	 */
	private void executeRequest(String url, Map extra) throws SocketException {
		if (isCancelled()) {
			return;
		}
		
		if (httpClient == null) {
			httpClient = session.getHttpClient();
		}
		currentUrl = url;

		// build request headers
		Map headers = new HashMap();
		// Session cookies are sent only while the task is still on the first host.
		if (sendCredentials) {
			String cookie = session.getHeaderString();
			if (cookie != null && cookie.length() > 0) {
				headers.put("Cookie", cookie);
			}
		}
		AppConfig config = AppConfig.getInstance(context);
		headers.put("Accept-Encoding", "gzip");
        headers.put("Accept", "*/*");
        headers.put("X-Device-Res", deviceContext.getScreenWidth() + "x" + deviceContext.getScreenHeight());
        headers.put("X-Device-DensityFactor", Float.toString(deviceContext.getDensity()));
        headers.put("X-Bqs-Market", config.market);
        headers.put("X-Borqs-Client", config.userAgent);
        // Runs only on the first call; reset() sets rangeStart to 0, so nested calls skip this
        // check and send no Range or conditional headers.
        if (rangeStart < 0) {
        	checkResumeState();
        }
        // When checkResumeState found a fresh local copy, or copied it from the cache, no request
        // is built and statusCode keeps its previous value.
        if (expired) {
		    if (conditional) {
		    	String etag = cachedHeader.etag;
		    	String lastModified = cachedHeader.lastModified;
		    	if (etag != null && etag.length() > 0) {
		    		headers.put("If-None-Match", etag);
		    	}
		    	if (lastModified != null && lastModified.length() > 0) {
		    		headers.put("If-Modified-Since", lastModified);
		        }
		    }
        
	        int resumeRangeStart = rangeStart;
	        // Range is sent only for a partial file: with 4096 bytes on disk, a cached length of
	        // 10000 and resume on, the header is "bytes=4096-"; a complete file gets none.
	        if (resumeRangeStart > 0 && resumeRangeStart < cachedHeader.contentLength && resume) {
	        	// resume download process
	        	headers.put("Range", "bytes=" + resumeRangeStart + "-");
	        }
	        // Applied last so caller headers override the defaults above, including Range.
	        if (extra != null) {
	        	headers.putAll(extra);
	        }
	        
            StringUtil.toFullUrl(url, AppConfig.getInstance(context).serverHost);

            // The passport goes in the query string, replacing any existing value of that
            // parameter.
            if (sendCredentials) {
                String passport = session.getPassport();
                if (passport != null && passport.length() > 0) {
                    url = StringUtil.setUrlParam(url, "borqsPassport", passport);
                } else {
                    url = StringUtil.setUrlParam(url, "borqsPassport", "abc");
                }
            }
            
            boolean isPost = HttpPost.METHOD_NAME.equalsIgnoreCase(method);
            HttpUriRequest req;
            if (isPost) {
            	req = new HttpPost(url);
		    } else {
		    	req = new HttpGet(url);
		    }
	       
	        // Content-Length is skipped for POST because the client takes it from the entity;
	        // empty keys and values are never set.
	        for (Iterator iterator = headers.keySet().iterator(); iterator.hasNext();) {
	        	String key = (String)iterator.next();
	            if (key != null && key.length() > 0) {
	            	if (isPost && "Content-Length".equalsIgnoreCase(key)) {
	            		continue;
	            	}
	            	
	            	String value = (String)headers.get(key);
	            	if (value != null && value.length() > 0) {
		              req.setHeader(key, value);
	            	}
	            }
	        }
	        
	        // For example retryLimit 3 gives 3 attempts, 8 gives 5, and the default -1 gives 5.
	        int limit = RETRY_LIMIT;
	        if (retryLimit > 0) {
	            limit = Math.min(RETRY_LIMIT, retryLimit);
	        }
	        for (int retryCount = 0; retryCount < limit && !isCancelled(); retryCount++) {
	            try {
	                // The entity is set again on every attempt, so a retried POST resends the
	                // whole body.
	                bytesThisRequest = 0;
	                if (isPost) {
	                	HttpPost post = (HttpPost)req;
	                    byte[] data = this.postBody;
	                    if (post != null && data != null && data.length > 0) {
	                    	post.setEntity(new ByteArrayHttpEntity(this, data));
	                    }
	                }
	                
	                HttpResponse httpResponse;
                    httpResponse = httpClient.execute(req);
	                // Records upload bytes for this key; the counter is then cleared so the
	                // download count starts at zero.
	                if (isPost) {
	                    session.addFlow(key, bytesThisRequest, currentUrl);
	                }
	                bytesThisRequest = 0;

                    // a cancelled or empty response falls through to the pause below
                    if (!isCancelled()) {
                        // process response status
                        if (httpResponse == null) {
                            Log.e(logTag, "response is null");
                        } else {
                        	StatusLine httpStatus = httpResponse.getStatusLine();
                        	if (httpStatus != null) {
                        		statusCode = httpStatus.getStatusCode();
                        	}
                            responseHeaders = httpResponse.getAllHeaders();

                            storeCookies(getHeaders("set-cookie"));
                            
                            // 416 means the Range offset is no longer valid, so reset() drops it
                            // and the whole URL is fetched again from the start.
                            if (HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE == statusCode /*416*/) {
                                Log.e(logTag, "Server return 416, re-request the url without Range. url=" + currentUrl);
                            	reset();
                            	executeRequest(currentUrl, extraHeaders);
                                break;
                            }
                            
                            // Only one authenticated retry is allowed; a second 401 breaks out
                            // with statusCode 401 and errorCode unchanged.
                            if (HttpStatus.SC_UNAUTHORIZED == statusCode /*401*/) {
                            	authRetryCount++;
                            	if (authRetryCount > MAX_AUTH_FAIL_COUNT) {
                                    Log.e(logTag, "Exceed auth cnt");
                                    break;
                            	} else {
                                    AuthChallenge challenge = AuthChallenge.parse(getHeader("www-authenticate"));
                                    if (challenge == null) {
                                        Log.e(logTag, "Error, no www-authenticate header");
                                        break;
                                    } else {
                                    	int type = challenge.getType();
    									NameValuePair authHeader = null;
    									// Credentials are answered only while on the original
    									// host; other challenge types leave authHeader null, and
    									// the response is handled like any other status.
    									if (sendCredentials && type == AuthChallenge.AUTHENTICATION_TYPE_BASIC) {
                                            authHeader = AuthResponseBuilder.buildBasicAuth(false,
                                                                                  session.getUsername(),
                                                                                  session.getPassword());
                                        } else if (sendCredentials && type == AuthChallenge.AUTHENTICATION_TYPE_DIGEST) {
                                            String realm = challenge.getRealm();
                                            String nonce = challenge.getNonce();
                                            String opaque = challenge.getOpaque();
                                            Log.d(logTag, "setupDigestAuthResponse");
                                            reset();
                                            authHeader = AuthResponseBuilder.buildDigestAuth(false,
                                                                                   "GET",
                                                                                   currentUrl,
                                                                                   session.getUsername(),
                                                                                   session.getPassword(),
                                                                                   realm,
                                                                                   nonce,
                                                                                   null,
                                                                                   null,
                                                                                   opaque);
                                        }

                                        // The auth header is merged into a copy of extraHeaders so
                                        // the caller's map is not changed, and the nested call
                                        // sends it.
                                        if (authHeader != null) {
                                            reset();
                                            Map headMap = new HashMap(1);
                                            if (extraHeaders != null) {
                                            	headMap.putAll(extraHeaders);
                                            }
                                            headMap.put(authHeader.getName(), authHeader.getValue());
                                            executeRequest(currentUrl, headMap);
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            // A response without the expected X-Powered-By value is rejected when
                            // its Content-Type mentions wap or the URL is on the configured server
                            // host or relative. badContentCount is a field shared by nested calls:
                            // the first two rejections retry, and the third sets error -6.
                            if (responseHeaders != null) {
                            	String contentType = getHeader("Content-Type");
                            	String poweredBy = getHeader("X-Powered-By");
                            	// The expected server value resets the rejection counter.
                            	if (poweredBy != null && poweredBy.equalsIgnoreCase("Borqs")) {
                                    // This is Borqs content
                            		badContentCount = 0;
                            	} else {
                                    // WAP content, or a Borqs URL answered without the Borqs header, did not come from the server
                                    String loweredUrl = currentUrl.toLowerCase();
                                    String serverHost = AppConfig.getInstance(context).serverHost;
                                    boolean isBorqsUrl = loweredUrl.startsWith("http://" + serverHost) || 
                                                         loweredUrl.startsWith("https://" + serverHost) || 
                                                         loweredUrl.startsWith("/");
                                    if ((contentType != null && contentType.toLowerCase().indexOf("wap") >= 0) || 
                                        isBorqsUrl) {
                                        badContentCount++;
                                        if (badContentCount > MAX_BAD_CONTENT_COUNT) {
                                            setError(-6, "Content not from borqs");
                                        } else {
                                        	reset();
                                        	executeRequest(currentUrl, extraHeaders);
                                        }
                                        break;
                                    } else {
                                        badContentCount = 0;
                                    }
                            	}
                            } else {
                               	badContentCount = 0;
                            }
                            
                            // redirectCount also carries across nested calls and resets on any
                            // non-redirect status, so a chain of more than 10 redirects breaks out
                            // with the redirect status as the result.
                            if (followRedirects) {
                                boolean redirect = false;
                            	if (!DownloadProgressListener.isRedirectCode(statusCode)) {
                            		redirectCount = 0;
                            	} else {
                                    redirectCount++;
                                    if (redirectCount > MAX_REDIRECT_COUNT) {
                                        Log.e(logTag, "Exceed max redirect count");
                                        break;
                                    } else {
                                        if (responseHeaders != null) {
                                            String newUrl = getHeader("location");
                                            Log.i(logTag, "Redirect: " + statusCode + " - " + newUrl);
                                            if (newUrl != null && newUrl.length() > 0) {
                                                // A relative Location is resolved against the
                                                // current host before the two hosts are compared.
                                                String host = StringUtil.extractHost(currentUrl);
                                                if (host != null && host.length() > 0) {
                                                    newUrl = StringUtil.toFullUrl(newUrl, host);
                                                }
                                                String newHost = StringUtil.extractHost(newUrl);
                                                if (newHost != null && newHost.length() > 0 &&
                                                    !newHost.equalsIgnoreCase(host)) {
                                                    sendCredentials = false;
                                                }
                                                reset();
                                                executeRequest(newUrl, extraHeaders);
                                                redirect = true;
                                            }
                                        }
                                    }
                                }
                            	// The nested call has already handled the target, so this loop
                            	// must not process the redirect body.
                            	if (redirect) {
                                    break;
                                }
                            }
                            
                            // processed is false only when updateCacheHeader returns false,
                            // because the task was cancelled or the header save failed; the loop
                            // then pauses and tries again.
                            boolean processed;
                            if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_PARTIAL_CONTENT == statusCode /*206*/) {
                            	writeResponseBody(httpResponse);
                            	processed = updateCacheHeader(httpResponse);
                            } else if (!followRedirects && DownloadProgressListener.isRedirectCode(statusCode)) {
                                writeResponseBody(httpResponse);
                                processed = updateCacheHeader(httpResponse);
                            } else if (HttpStatus.SC_NOT_MODIFIED == statusCode) {
                                Log.e(logTag, "Not modified " + statusCode + "==" + currentUrl);
                                processed = updateCacheHeader(httpResponse);
                            } else {
                                Log.e(logTag, "status: " + statusCode);
                                if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                                    setError(-2, "");
                                } else {
                                    setError(-5, 
                                             context.getString(R.string.err_server_responses_with_error) +
                                             " " + statusCode);
                                }
                                // An X-Updating value of "true" replaces the status error with the
                                // maintenance error -4.
                                String xUpdating = getHeader("X-Updating");
                                if (xUpdating != null && xUpdating.length() > 0) {
                                    if ("true".equalsIgnoreCase(xUpdating)) {
                                        Log.e(logTag, "server maintain");
                                        setError(-4, context.getString(R.string.err_server_maintain));
                                    }
                                }
                                processed = true;
                            }
                            if (processed) {
                                break;
                            }
                        }
                    }
    	        } catch (SocketException e) {
    	            Log.e(logTag, "SocketException ", e);
    				if (retryCount+1 >= limit) {
    					throw e;
    				}
    				session.reconnectDataConnection();
    	        } catch (Exception e) {
    				if (retryCount+1 >= limit) {
    					statusCode = -1;
        				if (e instanceof FileNotFoundException) {
                        	setError(-7, context.getString(R.string.err_file_not_found) + ":" + e.getMessage());
                        } else {
                        	setError(-3, context.getString(R.string.err_network) + ":" + e.getMessage());
                        }
                        break;
    				}
    	        }

				// Pause between attempts; a processed response or a break never reaches this
				// point.
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					// ignore
				}
				// After a partial download the offset is read again from the file: if the file
				// turns out complete and fresh the loop stops, otherwise the next attempt asks
				// from the new offset, for example "bytes=8192-" after 8192 bytes were written.
				if (resume && rangeStart > 0) {
					Log.d(logTag, "resume download enabled. reload local file size.");
                    checkResumeState();
                    if (!expired) {
                    	break;
                    }
                    if (resume && rangeStart > 0) {
                        Log.d(logTag, "update range to " + rangeStart +
                        		      "- ->" + currentUrl);
                        req.setHeader("Range", "bytes=" + rangeStart + "-");
                    }
				}
	        }
		}
	}

    /**
     * Each Set-Cookie value is cut at the first ';' and split at the first '=', so "sid=42;
     * Path=/" gives key sid and value 42. Pairs with an empty key or value are ignored. The
     * passport cookie is saved to ConfStore, with a change notification, only when it differs from
     * the session's; every other cookie goes to session.setHeader.
     */
    private void storeCookies(ArrayList<String> cookieHdrs) {
        if (cookieHdrs != null && cookieHdrs.size() > 0) {
        	for (Iterator iterator = cookieHdrs.iterator(); iterator.hasNext();) {
        	    String cstr = (String)iterator.next();
        	    Log.d(logTag, "Set-Cookie received");
        		if (cstr != null && cstr.length() > 0) {
        			int eqpos = cstr.indexOf(";");
        			if (eqpos >= 0) {
        				cstr = cstr.substring(0, eqpos);
        			}
        			eqpos = cstr.indexOf("=");
        			String key = "";
        			String value = "";
        			if (eqpos > 0) {
                        key = cstr.substring(0, eqpos).trim();
                        value = cstr.substring(eqpos + 1).trim();
        			}
        			if (key.length() > 0 && value.length() > 0) {
        				if ("borqsPassport".equals(key)) {
        					String oldPassport = session.getPassport();
        					if (!value.equals(oldPassport)) {
        						Log.e(logTag, "passport updated!");
            					ConfStore.setConfValue(context.getContentResolver(),
                                					   "account", 
                    							   "passport", 
                    							   value);
        						
        						context.getContentResolver().notifyChange(ConfStore.ACCOUNT_PASSPORT_URI, null);
        					}
        				} else {
        					session.setHeader(key, value);
        				}
        			}
        		}
        	}
        }
	}

    /**
     * Streams the body to filePath or contentUri, appending when the status is 206 and the file
     * exists. It reports cumulative progress, deletes a partial file on failure or cancel unless
     * resuming, and records received bytes. It returns true on every path that does not throw.
     */
    private boolean writeResponseBody(HttpResponse httpResponse) throws IOException {
    	if (HttpStatus.SC_NOT_MODIFIED == statusCode) {
    		Log.d(logTag, "Not MODIFY! " + this.originalUrl);
    		return true;
    	}

        InputStream in = null;
        CountingInputStream loader = null;
        boolean bOK = true;
        boolean isPost = HttpPost.METHOD_NAME.equalsIgnoreCase(method);
        try {
        	HttpEntity resEntity = httpResponse.getEntity();
            if (resEntity != null) {
                loader = new CountingInputStream(resEntity.getContent());
                in = loader;
                Header contentEncoding = resEntity.getContentEncoding();
                if (contentEncoding != null && contentEncoding.getValue().indexOf("gzip") >= 0) {
                	in = new GZIPInputStream(in);
                }
            }

        	bytesThisRequest = 0;
        	// A full response starts from offset 0, so progress and the cached length ignore any
        	// old partial file.
        	if (HttpStatus.SC_PARTIAL_CONTENT/*206*/ != statusCode) {
        		rangeStart = 0;
        	}
        	// -1 when Content-Length is absent or not a number. On 206 the offset is added so
        	// total is the full size: Content-Length 6000 with rangeStart 4000 gives total 10000,
        	// and read starts at 4000.
        	int chunklen = StringUtil.toIntOrDefault(getHeader("Content-Length"),
        						-1);
        	if (HttpStatus.SC_PARTIAL_CONTENT/*206*/ == statusCode) {
        		chunklen += rangeStart;
        	}
        	int total = chunklen;
			int read = rangeStart;
            if (in != null) {
                byte[] b = new byte[8 * 1024];
                
                int len = in.read(b);
                read += len;

                while (-1 != len && !isCancelled()) {
                    try {
                        if (b == null || len < 0) {
                            Log.e(logTag, "Invalid data. data=" + b + ", len=" + len);
                        } else {
                            // The output is opened on the first chunk, so an empty body never
                            // creates or truncates a file.
                            if (outputStream == null) {
                            	if (this.filePath != null && this.filePath.length() > 0) {
                            		File loc = new File(this.filePath);
                            		// Only a 206 continues an existing file; every other case
                            		// rebuilds the target from scratch.
                            		if (HttpStatus.SC_PARTIAL_CONTENT/*206*/ == statusCode && loc.exists()) {
            							outputStream = new FileOutputStream(this.filePath, true);
                            		} else {
                                		// A non-directory file at the parent path is deleted, and
                                		// so is any file or directory at the target path, before
                                		// the directories are created and the file is opened for
                                		// truncating.
                                		String dir = this.filePath.substring(0, this.filePath.lastIndexOf("/"));
                                		File d = new File(dir);
                                		if (d.exists()) {
                                			if (!d.isDirectory()) {
                                				d.delete();
                                			}
                                		}

                                        File ef = new File(this.filePath);
                                        if (ef.exists()) {
                                        	if (ef.isDirectory()) {
                                        		DownloadProgressListener.deleteDir(this.filePath);
                                        	} else {
                                        		ef.delete();
                                        	}
                                        }
                                        
                                		File dDir = new File(dir + File.separator);
                                		if (!dDir.exists()) {
                                		    if (!dDir.mkdirs()) {
                                		        Log.e(logTag, "Can't make dirs, path=" + dir);
                                		    }
                                		}
                                		
                            			outputStream = new FileOutputStream(this.filePath);
                            		}
                            		
                            		// Gives the body file a fresh modification time.
                            		loc.setLastModified(System.currentTimeMillis());
                            	} else {
                                    ContentResolver contentResolver = context.getContentResolver();
                                    Uri contentUri = Uri.parse(this.contentUri);
                            		// Content URIs are opened in "w" mode through a file
                            		// descriptor, which the AutoCloseOutputStream closes with the
                            		// stream.
                            		ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(contentUri, "w");
                                    outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
                            	}
                            }
                            outputStream.write(b, 0, len);
                            bytesThisRequest += len;
                        }
                    } catch (Exception e) {
                        Log.e(logTag, "Failed to write data: " + e.getClass().getName() + ", " + e.getMessage());
                        throw new FileNotFoundException(e.getMessage());
                    }
                    
        			// Progress is reported only for non-POST requests and only when the caller
        			// asked for it.
        			if (!isPost && reportProgress && listener != null) {
                        listener.onChunkProgress(this, originalUrl, contentUri, read, total);
        			}
                    len = in.read(b);
                    read += len;
                }
            }
        } catch (Exception e) {
        	Log.e(logTag, "Error parse input stream", e);
            bOK = false;
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) { }
            }
            
            // outputStream is cleared so the next response opens its own output.
            if (outputStream != null) {
            	try {
            		outputStream.flush();
        			outputStream.close();
        		} catch (Exception e) {
        			Log.e(logTag, "Exception");
        		}
        		outputStream = null;
            }
            
            // a failed or cancelled download that cannot be resumed leaves no partial file
			if (!bOK || isCancelled()) {
				// Only a file that this response wrote to is deleted.
				if (!resume && bytesThisRequest > 0) {
					Log.i(logTag, "Delete unfinished file: " + this.contentUri +
							", bOK: " + bOK + ", cancel: " + isCancelled() + ", resume: " + resume
							);
					try {
						if (this.filePath != null && this.filePath.length() > 0) {
							File f = new File(this.filePath);
							if (f.exists()) {
								f.delete();
							}
						} else {
							ContentResolver contentr = context.getContentResolver();
							contentr.delete(Uri.parse(this.contentUri), null, null);
						}
					} catch (Exception e) {
                        Log.e(logTag, "exception ", e);
					}
				}
			}
			
			// Counts raw bytes from the network, before gunzip, because the counter wraps the
			// entity stream itself.
			if (loader != null) {
                long bytesRead = loader.getBytesRead();
                session.addFlow(key, bytesRead, currentUrl);
			}
        }
        
        // Observers of the destination are notified after every body write, even one that wrote
        // nothing.
        if (destination != null && destination.length() > 0) {
            ContentResolver resolver = context.getContentResolver();
            CacheHelper.notifyUriChanged(resolver, destination);
        }

        return true;
    }
    
    /**
     * Returns the first header whose name matches case-insensitively, or null when there are no
     * headers or no match.
     */
    private String getHeader(String name) {
    	if (responseHeaders == null || name == null || name.length() <= 0) {
    		return null;
    	}
    	for (Header header : responseHeaders) {
    		if (header != null) {
    			if (name.equalsIgnoreCase(header.getName())) {
    				return header.getValue();
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Returns every matching value in response order; never null, empty when nothing matches.
     */
    private ArrayList<String> getHeaders(String name) {
    	ArrayList<String> values = new ArrayList<String>();
    	if (responseHeaders == null || name == null || name.length() <= 0) {
    		return values;
    	}
    	for (Header header : responseHeaders) {
    		if (header != null) {
    			if (name.equalsIgnoreCase(header.getName())) {
    				values.add(header.getValue());
    			}
    		}
    	}
    	return values;
    }

    /**
     * Saves the response headers to the cache header file and returns the save result, or false
     * when cancelled. On 304 the new headers are merged into the existing cached header. Otherwise
     * a new header object replaces it, holding the status line and every response header.
     */
    private boolean updateCacheHeader(HttpResponse httpResponse) {
        if (isCancelled()) {
            return false;
        }

        if (HttpStatus.SC_NOT_MODIFIED == httpResponse.getStatusLine().getStatusCode()) {
            cachedHeader.addHeaders(responseHeaders);
        } else {
            cachedHeader = new CachedItemHeader(cacheHeaderPath);
            CachedItemHeader header = cachedHeader;
            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine == null) {
                Log.e("CachedItemHeader", "Invalid param. statusLine=" + statusLine);
            } else {
                header.statusCode = statusLine.getStatusCode();
                header.statusLine = statusLine.toString();
            }
            if (responseHeaders != null) {
            	for (Header hd : responseHeaders) {
            		if (hd != null) {
            			cachedHeader.addHeader(hd.getName(), hd.getValue());
            		}
            	}
            }
        }
        
        // Bytes actually on disk for this response: the resume offset plus what was written.
        int actualLength = rangeStart + bytesThisRequest;
        // An unfollowed redirect with no body gets a short body holding the status code, for
        // example " 302", so the cached entry is not empty.
        if (actualLength <= 0 &&
        	!followRedirects && 
        	DownloadProgressListener.isRedirectCode(statusCode) &&
        	filePath != null && filePath.length() > 0) {
            String location = " " + statusCode;
            byte[] pbody = location.getBytes();
            actualLength = pbody.length;
            CacheHelper.writeFile(filePath, pbody);
        }
        
        // The stored Content-Length is raised to the bytes on disk when the header says less; for
        // example 3000 becomes 9000 after 4000 + 5000 bytes.
        if (cachedHeader.contentLength < actualLength) {
            cachedHeader.removeHeader("Content-Length");
            cachedHeader.addHeader("Content-Length", Integer.toString(actualLength));
        }
        
        return cachedHeader.saveToFile();
    }

    /**
     * Clears per-response state before a nested request: closes any open output, and sets
     * rangeStart to 0 (not -1) with expired true and conditional false, so the nested call sends a
     * full unconditional request without checking the local file again.
     */
    private void reset() {
    	if (outputStream != null) {
    		try {
        		outputStream.flush();
    			outputStream.close();
    		} catch (Exception e) {
    			Log.e(logTag, "Excepion closing file", e);
    		}
    	}
    	outputStream = null;
    	responseHeaders = null;
    	statusCode = -1;
    	bytesThisRequest = 0;
    	rangeStart = 0;
    	expired = true;
    	conditional = false;
    }

	public final int getTaskId() {
		return taskId;
	}

	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/**
	 * Synchronized together with isCancelled so a cancel from another thread is seen by the
	 * download loop.
	 */
	public final synchronized void cancel() {
        cancelled = true;
    }

    public final void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }
    
    public final void setFollowRedirects(boolean followRedirects) {
    	this.followRedirects = followRedirects;
    }

    public final synchronized boolean isCancelled() {
		return cancelled;
	}

	public final void prepare() {
        String url = StringUtil.toFullUrl(this.originalUrl, 
				AppConfig.getInstance(context).serverHost);
        String cacheKey = url;
        this.cacheHeaderPath = CacheHelper.mkCacheFilePathHeader(context, cacheKey);
        
        if (destination != null && destination.length() > 0) {
            contentUri = destination;
            String destl = destination.toLowerCase();
            if (!destl.startsWith("content://")) {
            	if (destl.startsWith("file://")) {
                	filePath = Uri.parse(destination).getPath();
                } else {
                	filePath = destination;
                }
            }
        } else {
            if (HttpPost.METHOD_NAME.equals(method)) {
                long now = System.currentTimeMillis();
                cacheKey += Long.toHexString(now);
                Random random = new Random(now);
                cacheKey += Integer.toHexString(random.nextInt());
            }

            this.filePath = CacheHelper.mkCacheFilePathBody(context, cacheKey);
            this.contentUri = CacheHelper.mkCacheFileUri(cacheKey).toString();
        }
        
        cachedHeader = CacheHelper.readCachedFileHeader(context, url);
        if (cachedHeader == null) {
        	cachedHeader = new CachedItemHeader(cacheHeaderPath);
        }
        currentUrl = url;
	}

	/**
	 * Applies only when a destination is set: if the cached body for currentUrl is non-empty and
	 * its size equals the cached Content-Length, it is copied to the destination. A failed copy
	 * clears conditional and returns false.
	 */
	public final boolean tryCopyFromCache() {
        if (destination != null && destination.length() > 0) {
            String cpath = CacheHelper.mkCacheFilePathBody(context, currentUrl);
            File cfile = new File(cpath);
            if (cfile.exists()) {
                int size = (int)cfile.length();
                if (size > 0 && size == cachedHeader.contentLength) {
                	if (CacheHelper.copyFile(context.getContentResolver(), cpath, destination)) {
                		return true;
                	} else {
                		conditional = false;
                	}
                }
            }
        }
        return false;
	}
	
	/**
	 * Recomputes the resume offset and freshness. A local file exactly as long as the cached
	 * Content-Length marks the task completed, and then either skips the request while fresh or
	 * forces revalidation. A fresh but incomplete file is replaced by a copy from the cache, and
	 * if that fails a full fetch is forced. For example, 10000 bytes on disk with a cached length
	 * of 10000 sends no request unless the header is expired or forceRefresh is set.
	 */
	final void checkResumeState() {
        rangeStart = 0;
        expired = true;
        conditional = false;

        if (filePath != null && filePath.length() > 0) {
	        File savedFile = new File(filePath);
	        if (savedFile.exists()) {
	            rangeStart = (int)savedFile.length();
	        }
        }

        if (cachedHeader != null) {
        	expired = cachedHeader.isExpired();
        	if (forceRefresh) {
        		expired = forceRefresh;
        	}
        	if (rangeStart > 0 && rangeStart == cachedHeader.contentLength) {
        		completed = true;
        		if (!expired) {
        			Log.d(logTag, "File not expire: " + originalUrl);
        			return;
        		} else {
        			conditional = true;
        		}
        	}
        	if (!expired) {
        		if (!tryCopyFromCache()) {
        			expired = true;
        		}
        	}
        }
	}

	/**
	 * A task cancelled before it starts makes no callback. Otherwise any throwable becomes error
	 * -100, and the listener is notified once the request is done.
	 */
	@Override
	public final void run() {
		if (isCancelled()) {
			return;
		}
		try {
            deviceContext.dataConnectionMgr.openDataConnection();
			executeRequest(currentUrl, extraHeaders);
		} catch (Throwable e) {
            Log.e(logTag, "Exception, url=" + originalUrl, e);
			setError(-100, e.getMessage());
		}
		notifyListener();
	}

	public final boolean isExpired() {
		return expired;
	}

	public final boolean isCompleted() {
		return completed;
	}

	/**
	 * Suppressed after cancel; passes the final HTTP status and message, while the error code is
	 * read through getErrorCode.
	 */
	public final void notifyListener() {
        if (listener != null && !isCancelled()) {
            listener.onChunkDone(this, 
            		originalUrl, 
            		contentUri, 
            		statusCode, 
            		errorMessage);
        }
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Formats as message followed by the code, for example "timeout(-3)".
	 */
	public final String describeError() {
		return errorMessage + "(" + errorCode + ")";
	}

	public final int getStatusCode() {
		return statusCode;
	}

	public final Object getTag() {
		return tag;
	}

}
