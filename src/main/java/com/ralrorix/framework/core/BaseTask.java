/*
 * Base for work units run by ExecuteAsyncTask. run() only calls the subclass's doWork(), which is
 * expected to store its result with setResponse so the caller can read it through getResponse
 * afterwards. Every task shares one HttpClientHelper and takes the four token singletons at
 * construction.
 */
package com.ralrorix.framework.core;

public abstract class BaseTask implements Runnable {

	// 所有task共用httpclient
	protected static HttpClientHelper http = HttpClientHelper.getInstance();

	private int mTaskId;
	private Response mResponse;
	
	protected FansbookAccessToken mFansbookAccessToken = FansbookAccessToken.getInstance();
	protected SinaAccessToken mSinaAccessToken = SinaAccessToken.getInstance();
	protected QQAccessToken mQQAccessToken = QQAccessToken.getInstance();
	protected RenRenAccessToken mRenRenAccessToken = RenRenAccessToken.getInstance();

	protected void setTaskId(int mTaskId) {
		this.mTaskId = mTaskId;
	}

	public int getTaskId() {
		return mTaskId;
	}

	public Response getResponse() {
		return mResponse;
	}

	protected void setResponse(Response mResponse) {
		this.mResponse = mResponse;
	}

	protected abstract void doWork();

	public void run() {
		doWork();
	}
}
