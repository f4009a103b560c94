/*
 * Stand-in for Google Play services' MessageApi (Play services and the paired device are the host
 * and are not served here): each message sent is kept, for the paired device's side to read with
 * getSentMessages().
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    public interface SendMessageResult extends Result {
    }

    public static final class Message {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        Message(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    private final List<Message> mSentMessages = new ArrayList<Message>();

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        synchronized (this) {
            mSentMessages.add(new Message(nodeId, path, data));
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return new Status(Status.SUCCESS);
            }
        });
    }

    public synchronized List<Message> getSentMessages() {
        return new ArrayList<Message>(mSentMessages);
    }
}
