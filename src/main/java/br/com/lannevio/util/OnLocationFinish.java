package br.com.lannevio.util;

import android.location.Location;

/**
 * Retorno da busca de localização do LocationHelper. Os métodos before* são os que o helper chama:
 * depois de setCancelled(true) eles não repassam mais nada à tela.
 */
public abstract class OnLocationFinish {

    private volatile boolean cancelled;

    public abstract void OnLocationFinished(Location location);

    /** Nenhum provedor de localização habilitado. */
    public abstract void OnLocationNotAvailable();

    /** Os provedores terminaram sem achar a posição. */
    public abstract void OnLocationNotFound();

    public void beforeOnLocationFinished(Location location) {
        if (!cancelled) {
            OnLocationFinished(location);
        }
    }

    public void beforeOnLocationNotAvailable() {
        if (!cancelled) {
            OnLocationNotAvailable();
        }
    }

    public void beforeOnLocationNotFound() {
        if (!cancelled) {
            OnLocationNotFound();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
