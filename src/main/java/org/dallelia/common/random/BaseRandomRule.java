/*
 * Base of the random-value rules: generate() yields an R, and T is the concrete rule type, so
 * weighted entries nest rules of the same kind. Jackson chooses the subclass from the "type"
 * property and falls back to StringRandomRule when that property is absent. The char, float and
 * integer rules try their own settings first and then defer to generateByWeightBased.
 */
package org.dallelia.common.random;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.RandomUtil;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = StringRandomRule.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = StringRandomRule.class,
                names = {"string", "String"}),
        @JsonSubTypes.Type(value = IntRandomRule.class,
                names = {"integer", "Integer", "int", "Int"}),
        @JsonSubTypes.Type(value = FloatRandomRule.class,
                names = {"float", "Float"}),
        @JsonSubTypes.Type(value = CharRandomRule.class,
                names = {"char", "Char"}),
        @JsonSubTypes.Type(value = ArrayRandomRule.class,
                names = {"array", "Array"}),
        @JsonSubTypes.Type(value = ObjectRandomRule.class,
                names = {"object", "Object"}),
})
public abstract class BaseRandomRule<T extends BaseRandomRule<T, R>, R> implements Serializable {

    public abstract R generate();

    // Returns null with no entries. Otherwise it subtracts each weight from a random offset and
    // generates from the first rule that drives the offset to zero or below. For example, weights
    // 1 and 3 with offset 2.5 give 1.5, then -1.5, which picks the second rule.
    protected R generateByWeightBased() {
        if (ObjectUtil.isEmpty(weightBased)) {
            return null;
        }
        // The total is cached on first use and reset by setWeightBased, so only mutating
        // weightBased in place later leaves a stale total.
        if (totalWeight == null) {
            totalWeight = weightBased.stream()
                    .mapToDouble(WeightBased::getWeight).sum();
        }
        double offset = RandomUtil.rand(totalWeight);
        for (WeightBased<T, R> wb : weightBased) {
            offset -= wb.getWeight();
            if (offset <= 0) {
                return wb.getRule().generate();
            }
        }
        // Covers an offset that is still positive after all weights, such as from rounding.
        WeightBased<T, R> lastWeightBased = weightBased.get(weightBased.size() - 1);
        return lastWeightBased.getRule().generate();
    }

    List<WeightBased<T, R>> weightBased;
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class WeightBased<T extends BaseRandomRule<T, R>, R> implements Serializable {
        private static final long serialVersionUID = 1L;

        private double weight;
        private T rule;
    }
    // Skipped by Java and JSON serialization, so a deserialized rule recomputes the total on first
    // use.
    @JsonIgnore
    transient Double totalWeight;

    public List<WeightBased<T, R>> getWeightBased() {
        return weightBased;
    }

    public void setWeightBased(List<WeightBased<T, R>> weightBased) {
        this.weightBased = weightBased;
        this.totalWeight = null;
    }
}
