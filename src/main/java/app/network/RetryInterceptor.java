/*
 * OkHttp interceptor that makes at most two attempts at a request. The strategy builds the first
 * request with index 0. If proceeding throws an IOException, resolveRetryIndex picks the next
 * index, and a result of 0 rethrows the original error. Any other index builds one more request,
 * whose response or exception is passed on as is.
 */
package app.network;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重试机制
 */
public final class RetryInterceptor implements Interceptor {

    @NotNull
    public final RetryStrategy strategy;

    public RetryInterceptor(@NotNull RetryStrategy rollBackStrategy) {
        Intrinsics.checkNotNullParameter(rollBackStrategy, "rollBackStrategy");
        this.strategy = rollBackStrategy;
    }

    public interface RetryStrategy {
        /**
         * 请求的构建策略
         *
         * @param nowRetryIndex 当前重试的索引
         * @return 返回全新的请求
         */
        @NotNull
        Request buildRequest(@NotNull Interceptor.Chain chain, int nowRetryIndex);

        /**
         * 确定下次重试的索引
         *
         * @param oldRequest 旧的请求
         * @param e          本次请求所产生的异常
         * @return 如果返回索引0，表示不再重试，抛出异常
         */
        int resolveRetryIndex(@NotNull Request oldRequest, @NotNull Exception e);
    }

    /**
     * Retry
     */
    @Override
    public @NotNull Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        // Index 0 marks the first attempt, the same value resolveRetryIndex returns to stop
        // retrying.
        int retryIndex = 0;
        Request request=strategy.buildRequest(chain,retryIndex);
        Response response;

        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            retryIndex = strategy.resolveRetryIndex(request,e);
            if (retryIndex==0) throw e;
            // Only one retry happens; a failure here propagates without another call to the
            // strategy.
            response=chain.proceed(strategy.buildRequest(chain,retryIndex));
        }

        return response;
    }
}
