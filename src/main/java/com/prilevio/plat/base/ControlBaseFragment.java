package com.prilevio.plat.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.core.base.http.HttpRequest;
import com.prilevio.plat.http.request.PlatBaseRequest;
import com.prilevio.plat.http.response.BaseResponse;
import com.prilevio.plat.utils.Lg;
import com.prilevio.plat.utils.ToastUtils;
import com.prilevio.plat.utils.UrlUtils;
import com.prilevio.sdk.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A platform fragment that talks to the platform. Its arguments are mBundle; initView,
 * initDatas and initListeners set it up when the view is created. requestData posts a request off the main thread to the platform URL plus the
 * request's method, and answers on the main thread by the request's type: onSuccess with the
 * parsed answer, onTimeout when the platform did not answer in time, onFailure for an error status
 * or a body that is no answer (the last two tell the player). With autoControlDoor a loading
 * dialog covers the screen while a request is on its way.
 */
public abstract class ControlBaseFragment extends BaseFragment {

    /**
     * One daemon thread for every fragment: requests run one at a time in posting order and never
     * keep the process alive.
     */
    private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "plat-request");
        t.setDaemon(true);
        return t;
    });

    /**
     * Answers are posted to the main looper so callbacks can touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Bundle mBundle;
    private ProgressDialog door;
    /**
     * Requests posted but not yet answered; the dialog closes only when this falls back to 0.
     */
    private int requestsOnTheirWay;

    public abstract void initView(View view);

    public abstract void initDatas();

    public abstract void initListeners();

    public abstract boolean autoControlDoor();

    public abstract boolean loadImmediately();

    @Override
    protected void create(View view, Bundle savedInstanceState) {
        // Read before setUp so initView and later steps can use mBundle; it is null when no
        // arguments were set.
        mBundle = getArguments();
        setUp(view);
    }

    private void setUp(View view) {
        initView(view);
        initDatas();
        initListeners();
    }

    public void requestData(final PlatBaseRequest request) {
        // Built on the calling thread, since it needs the activity; the request method is appended
        // as it is.
        final String url = UrlUtils.checkUrl(UrlUtils.getPlatformUrl(getLifecycleActivity())) + request.getRequestMethod();
        // Opened before queuing, so the count is raised before this request's closeDoor can lower
        // it.
        openDoor();
        REQUESTS.execute(new Runnable() {
            @Override
            public void run() {
                BaseResponse<?> response = null;
                boolean timeout = false;
                try {
                    // A body that parses to nothing leaves response null, as does any error below,
                    // so both end in onFailure.
                    response = BaseResponse.parse(request.getResponseClass(), HttpRequest.post(url, request.fieldValueToMap()));
                } catch (SocketTimeoutException e) {
                    // Only a socket timeout is reported as a timeout; every other exception is
                    // logged and treated as failure.
                    timeout = true;
                } catch (Exception e) {
                    Lg.d(url + " failed: " + e);
                }
                final BaseResponse<?> answer = response;
                final boolean timedOut = timeout;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Closing before the callback means a follow-up request sent from a
                        // callback shows a fresh dialog.
                        closeDoor();
                        // Any parsed answer counts as success, whatever status code it holds;
                        // checking the code is up to onSuccess.
                        if (answer != null) {
                            onSuccess(request.getReqType(), answer);
                        } else if (timedOut) {
                            onTimeout(request.getReqType(), request);
                        } else {
                            onFailure(request.getReqType(), request);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing by default; subclasses read the answer here.
     */
    public void onSuccess(int requestType, BaseResponse<?> response) {
    }

    public void onFailure(int requestType, PlatBaseRequest baseRequest) {
        ToastUtils.toast(getLifecycleActivity(), getString(R.string.plat_request_failed));
    }

    public void onTimeout(int requestType, PlatBaseRequest baseRequest) {
        ToastUtils.toast(getLifecycleActivity(), getString(R.string.plat_request_timeout));
    }

    private void openDoor() {
        requestsOnTheirWay++;
        // The count rises even without autoControlDoor, keeping it balanced with closeDoor; a
        // dialog is created only when none is showing.
        if (autoControlDoor() && door == null) {
            door = new ProgressDialog(getLifecycleActivity());
            door.setMessage(getString(R.string.plat_loading));
            door.show();
        }
    }

    private void closeDoor() {
        requestsOnTheirWay--;
        // Several overlapping requests share one dialog, closed by whichever answer arrives last.
        if (requestsOnTheirWay == 0 && door != null) {
            door.dismiss();
            door = null;
        }
    }
}
