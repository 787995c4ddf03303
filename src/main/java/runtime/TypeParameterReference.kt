package runtime

import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVariance

internal abstract class TypeParameterReference : KTypeParameter {
    companion object {
        /**
         * 타입 파라미터를 코틀린 선언 형태로 렌더해준다.
         * variance 가 in 또는 out 이면 타입 파라미터 이름 앞에 붙인다.
         * @param typeParameter 타입 파라미터
         * @return 렌더된 스트링
         */
        fun render(typeParameter: KTypeParameter): String = buildString {
            // For example, a covariant T renders as "out T", and an invariant T renders as just
            // "T".
            when (typeParameter.variance) {
                KVariance.IN -> append("in ")
                KVariance.OUT -> append("out ")
                KVariance.INVARIANT -> {
                    //none
                }
            }

            append(typeParameter.name)
        }
    }
}
