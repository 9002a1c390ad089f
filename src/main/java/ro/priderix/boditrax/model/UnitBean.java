/*
 * Unit description: a symbol string and a decimal count, as an ORMLite table that the other rows
 * embed as serialized values. Equality and hashing use symbols and decimals only.
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class UnitBean implements Serializable {
    public UnitBean() {

    }

    @DatabaseField(generatedId = true, useGetSet = true)
    private Long id;

    @DatabaseField()
    private String symbols;

    @DatabaseField()
    private int decimals;

    public UnitBean(String symbols, int decimals) {
        this.symbols = symbols;
        this.decimals = decimals;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public String getSymbols() {
        return symbols;
    }

    public void setSymbols(String symbols) {
        this.symbols = symbols;
    }

    /**
     * The id is left out, so two units with the same symbols and decimals are equal whatever row
     * they came from; symbols must be non-null here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnitBean unitBean = (UnitBean) o;

        if (decimals != unitBean.decimals) return false;
        return symbols.equals(unitBean.symbols);

    }

    /**
     * Consistent with equals: mixes the symbols hash and decimals, e.g. decimals 2 adds 2 after
     * multiplying the symbols hash by 31.
     */
    @Override
    public int hashCode() {
        int result = symbols.hashCode();
        result = 31 * result + decimals;
        return result;
    }

}
