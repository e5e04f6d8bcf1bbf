/*
 * Creates SMM clients, servers and their SmmConfig. The static client and server methods take a
 * finished config and substitute a shared default delegate when given null. The three builders
 * collect settings through the shared BaseBuilder and turn them into an SmmConfig in buildConfig,
 * then wrap that config in a client or server. The type parameter B together with self() lets
 * every inherited setter return the concrete builder, so calls chain. Each build call reads the
 * builder's current settings.
 */
package com.lorrirel.netty_smm;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.capabilities.Capabilities;
import com.lorrirel.netty_smm.capabilities.Features;
import com.lorrirel.netty_smm.client.SmmClient;
import com.lorrirel.netty_smm.client.SmmClientDelegate;
import com.lorrirel.netty_smm.protocol.SmmConfig;
import com.lorrirel.netty_smm.protocol.SmmPeer;
import com.lorrirel.netty_smm.server.SmmServer;
import com.lorrirel.netty_smm.server.SmmServerDelegate;
import com.lorrirel.netty_smm.utils.DecoderStrictness;

import java.io.File;
import java.util.List;

/**
 * SMM factory and utility methods.
 */
public class SmmFactory {
    /**
     * Built once at class load with every BaseBuilder default, so defaultConfig hands the same
     * instance to all callers.
     */
    private static final SmmConfig DEFAULT_CONFIG = configBuilder().build();
    /**
     * Shared fallbacks used whenever a null delegate reaches client, server or a builder's build.
     */
    private static final SmmClientDelegate DEFAULT_CLIENT_DELEGATE = new DefaultClientDelegate();
    private static final SmmServerDelegate DEFAULT_SERVER_DELEGATE = new DefaultServerDelegate();

    public static ConfigBuilder configBuilder() {
        return new ConfigBuilder();
    }

    public static ClientBuilder clientBuilder() {
        return new ClientBuilder();
    }

    public static ServerBuilder serverBuilder() {
        return new ServerBuilder();
    }

    public static SmmConfig defaultConfig() {
        return DEFAULT_CONFIG;
    }

    public static SmmClient client(
            SmmConfig config,
            SmmClientDelegate delegate) {
        return new SmmClient(config, delegate != null ? delegate : DEFAULT_CLIENT_DELEGATE);
    }

    public static SmmClient client(
            SmmConfig config) {
        return client(config, null);
    }

    public static SmmServer server(
            SmmConfig config,
            SmmServerDelegate delegate) {
        return new SmmServer(config, delegate != null ? delegate : DEFAULT_SERVER_DELEGATE);
    }

    public static SmmServer server(
            SmmConfig config) {
        return server(config, null);
    }

    /* ==================================================================================== */
    private static abstract class BaseBuilder<B> {
        private File mTempFilesDir;
        /**
         * Defaults are 1024*1024 = 1048576 for the header size, 100*1024 = 102400 for the
         * in-memory part size and 30 for the idle timeout in seconds.
         */
        private int mMaxHeaderSize = 1024*1024;
        private int mMaxInMemoryPartSize = 100*1024;
        private int mIdleTimeoutSeconds = 30;
        private DecoderStrictness mDecoderStrictness = DecoderStrictness.STRICT;
        /**
         * No setter changes this, so every built config carries SmmPeer.SUPPORTED_VERSIONS, and
         * Capabilities.with throws IllegalArgumentException if that list is null or empty.
         */
        private List<Integer> mSupportedProtocolVersions = SmmPeer.SUPPORTED_VERSIONS;
        /**
         * Stays null until the first feature call, so buildConfig uses the shared Features.empty()
         * when no feature was added.
         */
        private Features.Builder mFeatures = null;

        /**
         * Each subclass implements this as return this, and the setters return it so a chain keeps
         * the subclass type and reaches methods such as delegate or build.
         */
        protected abstract B self();

        public B tempFilesDir(File tempFilesDir) {
            mTempFilesDir = tempFilesDir;
            return self();
        }

        public B maxHeaderSize(int maxHeaderSize) {
            mMaxHeaderSize = maxHeaderSize;
            return self();
        }

        public B maxInMemoryPartSize(int maxInMemoryPartSize) {
            mMaxInMemoryPartSize = maxInMemoryPartSize;
            return self();
        }

        public B idleTimeoutSeconds(int idleTimeoutSeconds) {
            mIdleTimeoutSeconds = idleTimeoutSeconds;
            return self();
        }

        public B decoderStrictness(DecoderStrictness decoderStrictness) {
            mDecoderStrictness = decoderStrictness;
            return self();
        }

        private void prepareFeatures() {
            if( mFeatures == null ) {
                mFeatures = Features.builder();
            }
        }

        /**
         * Adds a feature without versions; using a name a second time throws
         * IllegalArgumentException from the Features builder.
         */
        public B feature(String name, JsonObject params) {
            prepareFeatures();
            mFeatures.feature(name, params);
            return self();
        }

        /**
         * Versioned variants: an empty version list throws IllegalArgumentException and a null
         * List throws NullPointerException inside Feature.versioned.
         */
        public B feature(String name, JsonObject params, int... versions) {
            prepareFeatures();
            mFeatures.feature(name, params, versions);
            return self();
        }

        public B feature(String name, JsonObject params, List<Integer> versions) {
            prepareFeatures();
            mFeatures.feature(name, params, versions);
            return self();
        }

        public B feature(String name) {
            // The cast selects the non-versioned two-argument overload; a bare null would be
            // ambiguous with the int... and List overloads.
            return feature(name, (JsonObject)null);
        }

        public B feature(String name, int... versions) {
            // The null params become an empty JSON object inside Feature.
            return feature(name, null, versions);
        }

        public B feature(String name, List<Integer> versions) {
            return feature(name, null, versions);
        }

        /**
         * Builds a Features from the collected builder on every call and pairs it with the
         * protocol versions in Capabilities. No range checks happen here, so the sizes and the
         * timeout reach SmmConfig exactly as given.
         */
        protected SmmConfig buildConfig() {
            Features features = mFeatures != null ? mFeatures.build() : Features.empty();
            Capabilities caps = Capabilities.with(mSupportedProtocolVersions, features);
            return new SmmConfig(
                    caps,
                    mDecoderStrictness,
                    mTempFilesDir,
                    mMaxHeaderSize,
                    mMaxInMemoryPartSize,
                    mIdleTimeoutSeconds
            );
        }
    }

    /* ==================================================================================== */
    public static class ConfigBuilder extends BaseBuilder<ConfigBuilder> {
        @Override
        protected ConfigBuilder self() {
            return this;
        }

        public SmmConfig build() {
            return buildConfig();
        }
    }

    /* ==================================================================================== */
    public static class ClientBuilder extends BaseBuilder<ClientBuilder> {
        private SmmClientDelegate mDelegate;

        @Override
        protected ClientBuilder self() {
            return this;
        }

        /**
         * Null is accepted here; build then substitutes the default client delegate.
         */
        public ClientBuilder delegate(SmmClientDelegate delegate) {
            mDelegate = delegate;
            return this;
        }

        /**
         * Each call builds a fresh SmmConfig and a new SmmClient, so one builder can produce
         * several clients.
         */
        public SmmClient build() {
            SmmConfig config = buildConfig();
            SmmClientDelegate delegate = mDelegate != null ? mDelegate : DEFAULT_CLIENT_DELEGATE;
            return new SmmClient(config, delegate);
        }
    }

    /* ==================================================================================== */
    public static class ServerBuilder extends BaseBuilder<ServerBuilder> {
        private SmmServerDelegate mDelegate;

        @Override
        protected ServerBuilder self() {
            return this;
        }

        public ServerBuilder delegate(SmmServerDelegate delegate) {
            mDelegate = delegate;
            return this;
        }

        /**
         * Like ClientBuilder.build, this falls back to the default server delegate when none was
         * set.
         */
        public SmmServer build() {
            SmmConfig config = buildConfig();
            SmmServerDelegate delegate = mDelegate != null ? mDelegate : DEFAULT_SERVER_DELEGATE;
            return new SmmServer(config, delegate);
        }
    }

    /* ==================================================================================== */
    private static class DefaultClientDelegate implements SmmClientDelegate {
    }

    /* ==================================================================================== */
    private static class DefaultServerDelegate implements SmmServerDelegate {
    }
}
