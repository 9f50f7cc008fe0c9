package app.network;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import wn.c0_2;
import wn.e0_2;
import wn.w_2;

/**
 * 重试机制
 */
public final class RetryInterceptor implements w_2 {

    @NotNull
    public final RetryStrategy strategy;

    /**
     * The strategy builds every request sent here, including the first, and decides whether a
     * failure is retried.
     */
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
        c0_2 buildRequest(@NotNull w_2.a_2 chain, int nowRetryIndex);

        /**
         * 确定下次重试的索引
         *
         * @param oldRequest 旧的请求
         * @param e          本次请求所产生的异常
         * @return 如果返回索引0，表示不再重试，抛出异常
         */
        int resolveRetryIndex(@NotNull c0_2 oldRequest, @NotNull Exception e);
    }

    /**
     * Retry
     */
    @Override
    public @NotNull e0_2 intercept(@NotNull w_2.a_2 chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        // Index 0 marks the first attempt and, when returned by resolveRetryIndex, means rethrow.
        // Only IOException triggers a retry, and at most one is made; a failure on the retry
        // propagates without asking the strategy again.
        int tryCount = 0;
        c0_2 request=strategy.buildRequest(chain,tryCount);
        e0_2 response;

        try {
            response = chain.h(request);
        } catch (IOException e) {
            tryCount = strategy.resolveRetryIndex(request,e);
            if (tryCount==0) throw e;
            response=chain.h(strategy.buildRequest(chain,tryCount));
        }

        return response;
    }
}
