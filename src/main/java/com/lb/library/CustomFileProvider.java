/*
 * Wraps the support-library FileProvider so that errors from setup, delete, type lookup, file
 * opening and querying are caught rather than thrown. The stack trace is printed only when
 * AppLog.debug is set, and the caller gets a neutral value: 0 rows, a generic binary MIME type, or
 * null. Insert and update never reach the superclass and always report that nothing changed.
 */
package com.lb.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import common.AppLog;

public class CustomFileProvider extends FileProvider {

    @Override
    public void attachInfo(@NonNull Context context, @NonNull ProviderInfo info) {
        try {
            // A failure here is swallowed so the host keeps running; later calls that rely on this
            // setup may then throw and land in their own catch blocks.
            super.attachInfo(context, info);
        } catch (Exception e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        try {
            return super.delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
            // On failure the caller is told that zero rows were deleted.
            return 0;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        try {
            return super.getType(uri);
        } catch (Exception e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
            // Gives callers a usable non-null type even when the URI cannot be resolved.
            return "application/octet-stream";
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Overridden without calling the superclass, so callers get null instead of an exception
        // and nothing is stored.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) {
        try {
            return super.openFile(uri, mode);
        } catch (Exception e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
            // A URI that cannot be mapped or opened, including a missing file, yields a null
            // descriptor.
            return null;
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal) {
        try {
            // Only this Bundle-based query overload is wrapped; on failure the caller gets a null
            // cursor.
            return super.query(uri, projection, queryArgs, cancellationSignal);
        } catch (Exception e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
