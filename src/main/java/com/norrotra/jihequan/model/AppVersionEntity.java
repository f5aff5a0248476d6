package com.norrotra.jihequan.model;

/**
 * Latest app version (data.Version of version/fetch). Nothing reads its contents yet, so it
 * holds no fields; Gson skips the keys it does not know.
 */
public class AppVersionEntity {
}
