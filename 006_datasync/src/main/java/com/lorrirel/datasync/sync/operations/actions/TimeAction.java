package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.clock.SyncSample;
import com.lorrirel.datasync.clock.TimeSample;
import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;
import com.lorrirel.datasync.sync.operations.messages.TimeRequest;
import com.lorrirel.datasync.sync.operations.messages.TimeResponse;

import java.util.logging.Logger;

/**
 * Use this {@link Action} to synchronize the local {@link Clock} with the clock of a remote peer.
 *
 * It will generate a {@link TimeRequest}, exchange data with the remote peer by using the
 * request dispatcher, handle the {@link TimeResponse} by adding a new {@link SyncSample} based on
 * the measurements done during the request and finally report the result.
 *
 */
public class TimeAction extends BaseAction<TimeResponse> {

    /**
     * Each successful exchange adds one sync sample measured around a single request.
     */
    private static final Logger logger = Logger.getLogger(TimeAction.class.getName());

    private final Clock mClock;

    /**
     * Create a new action that is synchronizing the local clock by adding sync samples.
     * @param clock the clock to be synchronized.
     */
    public TimeAction(Clock clock) {
        mClock = clock;
    }

    /**
     * Get time data from other peer and add a {@link SyncSample} to our local {@link Clock}.
     * @param targetProxy target passed to the request dispatcher
     * @return the received {@link TimeResponse}.
     */
    @Override
    public <T> TimeResponse execute(ActionState actionState, RequestDispatcher<T> dispatcher, T targetProxy) throws Exception {
        // The request is built before time1 is read, so only the exchange itself falls inside the
        // measured round trip.
        final TimeRequest req = createRequest();
        final long time1 = mClock.localTime();
        final TimeResponse resp = dispatcher.request(req, targetProxy, TimeResponse.class).get();
        final long time2 = mClock.localTime();
        handleResponse(resp, time1, time2);

        return resp;
    }

    private TimeRequest createRequest() {
        return TimeRequest.builder().build();
    }

    /**
     * The sample needs time1 <= time2. If the local clock reads earlier after the response, for
     * example t1=1000 and t2=990, the sample is dropped and only a warning is logged. The response
     * is returned either way.
     */
    private void handleResponse(TimeResponse resp, long time1, long time2) {
        if (time1 <= time2) {
            TimeSample remoteTimeSample = resp.getTimeSample();

            SyncSample syncSample = new SyncSample(time1, time2, remoteTimeSample);
            mClock.addSyncSample(syncSample);
        } else {
            logger.warning(
                    "Unable to generate SyncSample from received remote TimeSample, measured roundtrip duration is negative! " +
                            "t1=" + time1 + " > t2=" + time2);
        }
    }
}
