package com.zalsavel.pochi;

import android.content.Context;

import com.zalsavel.http.HttpClientException;

/**
 * アプリの例外（非チェック例外）
 *
 * 原因となった例外を保持し、利用者向けのメッセージは文字列リソース "kError_&lt;コード&gt;"
 * （HttpClientException の場合は "kError_HttpClientException_&lt;HttpClientExceptionのコード&gt;"）から引く。
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = -3021559418862316027L;

    /** エラーの種類 */
    public enum Code {
        Canceled, ErrorUnknown, FailedToLoadFloorMap, FailedToParseJson, HttpClientException
    }

    private final Code code;
    private final Exception sourceException;

    public AppException(Code code) {
        this(code, null);
    }

    public AppException(Code code, Throwable source) {
        super(code.name(), source);
        this.code = code;
        this.sourceException = (source instanceof Exception) ? (Exception) source : null;
    }

    public AppException(HttpClientException source) {
        this(Code.HttpClientException, source);
    }

    public Code getCode() {
        return code;
    }

    /**
     * @return 原因となった例外（なければnull）
     */
    public Exception getSouceException() {
        return sourceException;
    }

    /**
     * @return 利用者向けのメッセージ。該当するリソースがなければ kError_ErrorUnknown の文言
     */
    public String message() {
        String name = "kError_" + code.name();
        if (code == Code.HttpClientException && sourceException instanceof HttpClientException) {
            name += "_" + ((HttpClientException) sourceException).getCode().name();
        }
        Context context = App.getContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            id = R.string.kError_ErrorUnknown;
        }
        return context.getString(id);
    }
}
