/*
 * Routes the subscribe, next, error and complete signals to four supplied callbacks and keeps the
 * subscription handle in its own AtomicReference slot. Once an error or completion arrives, or
 * dispose runs, the slot holds ug.DISPOSED and later next, error and complete signals are ignored.
 * A callback that throws is turned into an error signal, or is handed to w80.k together with the
 * first error.
 */
package unnamed;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

public final class LambdaObserver<T> extends AtomicReference<rg> implements h10<T>, rg {
    private static final long serialVersionUID = -7251123623727029452L;
    public final ad<? super T> onNextConsumer;
    public final ad<? super Throwable> onErrorConsumer;
    public final b0 onCompleteAction;
    public final ad<? super rg> onSubscribeConsumer;

    public LambdaObserver(ad<? super T> onNext, ad<? super Throwable> onError,
                          b0 onComplete, ad<? super rg> onSubscribe) {
        this.onNextConsumer = onNext;
        this.onErrorConsumer = onError;
        this.onCompleteAction = onComplete;
        this.onSubscribeConsumer = onSubscribe;
    }

    @Override
    public void d(T t) {
        // Values are delivered only while not disposed; a throwing onNext disposes the held handle
        // and is then reported as an error through a.
        if (!isDisposed()) {
            try {
                onNextConsumer.accept(t);
            }
            catch (Throwable e) {
                yi.b(e);
                get().dispose();
                a(e);
            }
        }
    }

    @Override
    public void a(Throwable e) {
        if (!isDisposed()) {
            // The slot is marked disposed before onError runs, so a re-entrant call to d, a or b
            // from inside the callback does nothing.
            lazySet(ug.DISPOSED);
            try {
                onErrorConsumer.accept(e);
            }
            catch (Throwable ex) {
                yi.b(ex);
                // Both throwables are wrapped together so neither the stream error nor the
                // callback's failure is lost.
                w80.k(new CompositeException(e, ex));
            }
        }
    }

    @Override
    public void b() {
        if (!isDisposed()) {
            lazySet(ug.DISPOSED);
            try {
                onCompleteAction.run();
            }
            catch (Throwable e) {
                yi.b(e);
                w80.k(e);
            }
        }
    }

    @Override
    public void c(rg d) {
        // onSubscribe runs only if ug.c accepts d into this slot; if the callback throws, d is
        // disposed directly and the error goes through a.
        if (ug.c(this, d)) {
            try {
                onSubscribeConsumer.accept(this);
            }
            catch (Throwable ex) {
                yi.b(ex);
                d.dispose();
                a(ex);
            }
        }
    }

    @Override
    public void dispose() {
        ug.a(this);
    }

    public boolean isDisposed() {
        return get() == ug.DISPOSED;
    }
}
