/*
 * Pairs a decoded Message with the ManagedFiles behind it, so the caller can remove those files
 * through cleanTemporaryFiles once it no longer needs the parts.
 */
package com.lorrirel.netty_smm.message;

import com.lorrirel.netty_smm.utils.ManagedFiles;

public class DecodedMessage {
    private final Message mMessage;
    private final ManagedFiles mManagedFiles;

    public DecodedMessage(Message message, ManagedFiles managedFiles) {
        mMessage = message;
        mManagedFiles = managedFiles;
    }

    public Message getMessage() {
        return mMessage;
    }
    
    public void cleanTemporaryFiles() {
        mManagedFiles.deleteFiles();
    }
}
